// Stand-in for MPAndroidChart 3.0's BarDataSet (no registry serves MPAndroidChart): the entries of
// a bar series with its border styling.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private int mBarBorderColor;
    private float mBarBorderWidth;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarBorderColor(int color) {
        mBarBorderColor = color;
    }

    public void setBarBorderWidth(float width) {
        mBarBorderWidth = width;
    }
}
