// Stand-in for MPAndroidChart 3.0's ChartTouchListener (no registry serves MPAndroidChart): only
// its ChartGesture kinds, which OnChartGestureListener reports.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
