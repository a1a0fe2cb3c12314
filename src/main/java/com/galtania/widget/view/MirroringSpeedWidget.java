/*
 * Mirroring wrapper whose content is a SpeedWidget built in code, with setColor passed straight to
 * that widget and other IWidget calls forwarded by MirroringWidget.
 */
package com.galtania.widget.view;

import android.content.Context;
import android.util.AttributeSet;

public class MirroringSpeedWidget extends MirroringWidget<SpeedWidget> {
    public MirroringSpeedWidget(Context context) {
        super(context);
    }

    public MirroringSpeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirroringSpeedWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected SpeedWidget createWidget(Context context) {
        return new SpeedWidget(context);
    }

    public void setColor(int color) {
        // getWidget returns null until createContentView has run, so this call must come after it.
        getWidget().setColor(color);
    }
}
