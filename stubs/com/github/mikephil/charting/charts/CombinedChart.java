// Stand-in for MPAndroidChart 3.0's CombinedChart (no registry serves MPAndroidChart): a
// BarLineChartBase that draws the bars and lines of its CombinedData in the set draw order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        BAR, LINE
    }

    private DrawOrder[] mDrawOrder = new DrawOrder[]{DrawOrder.BAR, DrawOrder.LINE};
    private boolean mDrawBarShadow = false;
    private boolean mHighlightFullBarEnabled = false;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order == null || order.length <= 0) {
            return;
        }
        mDrawOrder = order;
    }

    /**
     * Stored only: bars get no shadow here, whereas the library draws a shadow behind each bar
     * when this is on.
     */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (DrawOrder order : mDrawOrder) {
            if (order == DrawOrder.BAR && mData.getBarData() != null) {
                drawBars(canvas, mData.getBarData());
            } else if (order == DrawOrder.LINE && mData.getLineData() != null) {
                drawLines(canvas, mData.getLineData());
            }
        }
    }
}
