/*
 * An auto-complete field that filters on any input length, including empty text, and opens its
 * drop-down only while the field is enabled.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class ImmediateAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public ImmediateAutoCompleteTextView(Context context) {
        super(context);
    }

    public ImmediateAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImmediateAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showDropDown() {
        if (isEnabled())
            super.showDropDown();
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }
}
