/*
 * Mirroring wrapper whose content is an LEDIndicator built in code, plus setColor, which sets the
 * colour of that indicator's text paint.
 */
package com.galtania.widget.view;

import android.content.Context;
import android.util.AttributeSet;

public class MirroringLEDIndicator extends MirroringWidget<LEDIndicator> {
    public MirroringLEDIndicator(Context context) {
        super(context);
    }

    public MirroringLEDIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirroringLEDIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected LEDIndicator createWidget(Context context) {
        return new LEDIndicator(context);
    }

    public void setColor(int color) {
        // getWidget returns null until createContentView has run, so this call must come after it.
        getWidget().setColor(color);
    }
}
