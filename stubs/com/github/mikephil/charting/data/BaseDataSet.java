// Stand-in for MPAndroidChart 3.0's BaseDataSet (no registry serves MPAndroidChart): label, colours,
// styling and axis dependency of a data set.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {

    protected List<Integer> mColors;
    /**
     * One value text colour is kept here; the library keeps a list of them, which its setter
     * replaces with the one colour.
     */
    protected int mValueTextColor = Color.BLACK;
    protected boolean mHighlightEnabled = true;
    protected boolean mDrawValues = true;
    protected DashPathEffect mFormLineDashEffect;
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private String mLabel;

    public BaseDataSet(String label) {
        mLabel = label;
        mColors = new ArrayList<>();
        // the library's default colour, a light blue
        mColors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setFormLineDashEffect(DashPathEffect dashPathEffect) {
        mFormLineDashEffect = dashPathEffect;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    @Override
    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }
}
