// Stand-in for MPAndroidChart 3.0's YAxisRenderer (no registry serves MPAndroidChart): draws the
// horizontal grid lines at the y axis entries.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    @Override
    public void renderGridLines(Canvas c) {
        // No zero line is drawn, even when enabled; the library draws it here, also with grid
        // lines off.
        if (!mYAxis.isDrawGridLinesEnabled() || !mYAxis.isEnabled()) {
            return;
        }
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = mYAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);

        setupGridPaint();
        for (int i = 0; i < positions.length; i += 2) {
            c.drawLine(mViewPortHandler.contentLeft(), positions[i + 1], mViewPortHandler.contentRight(),
                    positions[i + 1], mGridPaint);
        }
    }
}
