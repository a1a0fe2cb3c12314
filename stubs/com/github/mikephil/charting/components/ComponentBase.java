// Stand-in for MPAndroidChart 3.0's ComponentBase (no registry serves MPAndroidChart): what every
// chart component (axis, legend, description) has: enabled flag, text colour and size, y offset.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mYOffset = 5f;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    /**
     * In dp, clamped to 6 .. 24 as in the library.
     */
    public void setTextSize(float size) {
        if (size > 24f) {
            size = 24f;
        }
        if (size < 6f) {
            size = 6f;
        }
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
