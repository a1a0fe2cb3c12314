/*
 * Mirroring wrapper whose content is a BarIndicator inflated from the bar_indicator layout, with
 * all IWidget calls forwarded to it by MirroringWidget.
 */
package com.galtania.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.galtania.widget.R;

public class MirroringBarIndicator extends MirroringWidget<BarIndicator> {
    public MirroringBarIndicator(Context context) {
        super(context);
    }

    public MirroringBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirroringBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BarIndicator createWidget(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, the layout attributes on the inflated root are not applied; the cast
        // fails if the layout root is not a BarIndicator.
        return (BarIndicator)layoutInflater.inflate(R.layout.bar_indicator, null);
    }
}
