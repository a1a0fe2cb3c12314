/*
 * Adds nothing to ViewPager. Both constructors pass straight through, and the two-argument one
 * lets layout XML inflate it.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the history screen's tabs.
 */
public class BigBeeViewPager extends ViewPager {
    public BigBeeViewPager(Context context) {
        super(context);
    }

    public BigBeeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
