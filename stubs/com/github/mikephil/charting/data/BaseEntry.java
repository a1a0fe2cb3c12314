// Stand-in for MPAndroidChart 3.0's BaseEntry (no registry serves MPAndroidChart): the y value of
// an entry.
package com.github.mikephil.charting.data;

public abstract class BaseEntry {

    private float y;

    public BaseEntry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
