/*
 * Draws the standard X grid lines and then shades the background of alternating columns on a
 * seven-day chart. A grey fill is placed between the screen positions of neighbouring axis entries
 * and clipped to the chart's content area.
 */
package com.selletra.pro.gui.statistics.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class WeekXAxisRenderer extends XAxisRenderer {

    private final static String TAG = WeekXAxisRenderer.class.getSimpleName();

    private Paint mPaintBackground;

    public WeekXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackground.setStyle(Paint.Style.FILL);
        // A semi-transparent grey, with alpha 80 out of 255.
        mPaintBackground.setColor(Color.argb(80, 75, 75, 75));
    }

    @Override
    public void renderGridLines(Canvas c) {
        // The base call must run first, because it fills mRenderGridLinesBuffer with the screen
        // positions read below.
        super.renderGridLines(c);
        // Copies only the first mEntryCount values, the entries in use, and compares them as axis
        // values.
        float[] positions = new float[mXAxis.mEntryCount];
        System.arraycopy(mXAxis.mEntries, 0, positions, 0, positions.length);
        int size = positions.length;
        // shade the columns between entries 1-2, 3-4 and 5-6
        for (int i = 0; i < size; i++) {
            int next = i + 1;
            if (next < size) {
                if ((positions[i] == 1 && positions[next] == 2)
                        || (positions[i] == 3 && positions[next] == 4)
                        || (positions[i] == 5 && positions[next] == 6)) {
                    // Entry i's screen x sits at buffer index i*2, so the next entry's x is at
                    // i*2+2.
                    drawBackgroundRect(c, mRenderGridLinesBuffer[i * 2], mRenderGridLinesBuffer[i * 2 + 2]);
                }
            }
        }
    }

    /**
     * Clamps the left and right edges to the content area so that shading never spills past the
     * axes.
     */
    private void drawBackgroundRect(Canvas c, float xLeft, float xRight) {
        float cTop = mViewPortHandler.contentTop();
        float cBottom = mViewPortHandler.contentBottom();
        float cLeft = mViewPortHandler.contentLeft();
        float cRight = mViewPortHandler.contentRight();
        xLeft = xLeft < cLeft ? cLeft : xLeft;
        xRight = xRight > cRight ? cRight : xRight;
        c.drawRect(xLeft, cTop, xRight, cBottom, mPaintBackground);
    }
}
