/*
 * Holds a chart's visible time span together with per-series line colors and stroke widths, read
 * back through getters.
 */
package com.galtania.chartbuilder.gui;

public class ChartParams {
    int timeVis;
    int[] color, strokeWidth;
    double[] max, min;

    public ChartParams(int timeVis, int[] color, int[] strokeWidth) {
        this.timeVis=timeVis;
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    public int getTimeVis() {
        return timeVis;
    }

    public int[] getColor() {
        return color;
    }

    public int[] getStrokeWidth() {
        return strokeWidth;
    }
}
