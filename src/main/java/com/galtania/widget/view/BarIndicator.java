/*
 * Draws a horizontal bar meter: a row of bars that grow taller from left to right, tinted by a
 * gradient, with the bars up to the current value drawn fully and the rest faintly. Size, attach
 * and configuration changes call updateBitmap, which builds two bitmaps, while setValue only moves
 * the right edge of the crop rectangle that onDraw copies from the colored bitmap. Nothing is
 * drawn until setConfig has run and the view is attached.
 */
package com.galtania.widget.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.galtania.widget.R;
import com.galtania.widget.view.util.BarIndicatorConfig;
import com.galtania.widget.view.util.IConfig;
import com.galtania.widget.view.util.ImageUtils;

import java.text.DecimalFormat;
import java.util.List;

public class BarIndicator extends GradientView implements IWidget {

    private Paint defaultPaint;
    private Paint defaultPaintBgr;
    DecimalFormat decimalFormat;
    private Paint paintSrc;

    private BarIndicatorConfig config;

    private Bitmap bgrBitmap;
    private Bitmap valueBitmap;

    private Rect rectTo;

    /**
     * maxValue stays 0 until setConfig runs, so updateBitmap builds nothing before a config is
     * present.
     */
    private int maxValue = 0, numberColums = -1, percent = -1;

    /**
     * isActiveView is true only between attach and detach; setValue and onDraw do nothing outside
     * that span.
     */
    private boolean isConfigured = false, isActiveView = false;

    boolean isUpdateEnabled = true;

    public void setUpdateEnabled(boolean isEnable) {
        isUpdateEnabled = isEnable;
    }

    @Override
    public <T extends IConfig> void setConfig(T config) {
        // The cast requires a BarIndicatorConfig; any other IConfig throws ClassCastException.
        this.config = (BarIndicatorConfig) config;

        this.maxValue = ((BarIndicatorConfig) config).getMaxValue();
        // minValue from the config replaces the default of 1 inherited from GradientView.
        this.minValue = ((BarIndicatorConfig) config).getMinValue();

        // The bitmaps are not rebuilt here; that happens on the next size change or attach.
        isConfigured = true;
    }

    public void setShadow() {
    }

    public BarIndicator(Context context, AttributeSet atr) throws Exception {
        super(context, atr);

        TypedArray a = context.getTheme().obtainStyledAttributes(atr, R.styleable.BarIndicator, 0, 0);

        try {
            // Read the bar count and the gap percent from the attributes.

            defaultPaint = new Paint();
            numberColums = a.getInteger(R.styleable.BarIndicator_numberitem, 25);
            percent = a.getInteger(R.styleable.BarIndicator_percent, 10);

            // Each bar loses pendWidth on both sides, so at 49 the gaps take 98% of a column, and
            // at 50 the bar width would reach zero.
            if (percent > 49) {
                percent = 49;
            }
            // At construction the width and maxValue are still 0, so this call returns without
            // drawing.
            updateBitmap();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Clean up
            a.recycle();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBitmap();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isActiveView = true;
        // Rebuilds only when the bitmaps were never built or were released by a previous detach.
        if (bgrBitmap == null)
            updateBitmap();
    }

    private void updateBitmap() {
        if (numberColums > 0 && colors != null && colorsPositions != null && getWidth() > 0 && getHeight() > 0 && maxValue > 0) {
            Paint p = new Paint();
            p.setColor(Color.WHITE);

            // Gap on each side of a bar; e.g. width 500, 25 bars and 10 percent give 10*500/2500 =
            // 2 px, so each 20 px column holds a 16 px bar.
            int pendWidth = (percent * getWidth()) / (numberColums * 100);

            // Height step between neighbouring bars; e.g. min 10, max 60 and 25 bars give 2, so
            // bar heights run from 12 up to 60.
            float barIncrement = (config.getMaxHeight() - config.getMinHeight()) / numberColums;

            Bitmap tempColorBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            Paint paint = new Paint();

            List<RangeItem> ranges = null;

            if (this.config != null)
                ranges = this.config.getRanges();

            // With ranges, the XML colors are replaced and each range's maxValue becomes a stop at
            // (rangeMax - minValue) / (maxValue - minValue), left to right; e.g. min 0, max 100
            // and a range ending at 40 give 0.4. Without ranges, the XML colors run right to left,
            // so position 0 sits at the right edge.
            if (ranges != null && !ranges.isEmpty()) {

                colors = new int[ranges.size()];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = ranges.get(i).getColor();
                }

                colorsPositions = new float[ranges.size()];
                for (int i = 0; i < colorsPositions.length; i++) {
                    colorsPositions[i] = (float) (ranges.get(i).getMaxValue() - minValue)
                            / (float) (maxValue - minValue);
                }

                paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors,
                        colorsPositions, Shader.TileMode.CLAMP));
            } else
                paint.setShader(new LinearGradient(getWidth(), 0, 0, 0, colors,
                        colorsPositions, Shader.TileMode.CLAMP));

            Canvas c = new Canvas(tempColorBitmap);
            try {
                c.drawRect(0, 0, getWidth(), getHeight(), paint);
            } catch (Exception e) {

            }

            // bgrBitmap holds the bar shapes in opaque white on transparency; onDraw also paints
            // it faintly as the empty track.
            bgrBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas c2 = new Canvas(bgrBitmap);

            Paint p2 = new Paint();
            p2.setColor(Color.argb(255, 255, 255, 255));

            // currentHeight is decremented before each draw, so even the first bar's top is one
            // step above the base of getHeight() - minHeight.
            float currentHeight = getHeight() - config.getMinHeight();

            for (int i = 0; i < numberColums; i++) {
                // Column i spans width*i/n to width*(i+1)/n, inset by pendWidth on each side, and
                // always reaches the bottom edge.
                c2.drawRect(getWidth() * i / numberColums + pendWidth, currentHeight -= barIncrement,
                        getWidth() * (i + 1) / numberColums - pendWidth, getHeight(), p2);
            }

            valueBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas c1 = new Canvas(valueBitmap);

            // In a separate layer the gradient is drawn first, then the bar shapes with DST_IN
            // keep the gradient only where the bars are opaque.
            int sc = c1.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);

            paintSrc = new Paint();
            paintSrc.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            c1.drawBitmap(tempColorBitmap, 0, 0, new Paint());
            c1.drawBitmap(bgrBitmap, 0, 0, paintSrc);

            c1.restoreToCount(sc);

            // Reapplies the last value so rectTo matches the new width; 90 is used before any
            // value has been set.
            setValue(text.isEmpty() ? 90 : Integer.parseInt(text));

            if (tempColorBitmap != null)
                tempColorBitmap.recycle();

            defaultPaintBgr = new Paint();
            // Alpha 50 of 255 turns the full bar set into a faint background behind the colored
            // part.
            defaultPaintBgr.setAlpha(50);
        }


    }

    @Override
    public void invalidate() {
        // While updates are disabled, setValue still moves rectTo but nothing repaints.
        if (isUpdateEnabled)
            super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        rectTo = new Rect();

        rectTo.left = 0;
        rectTo.top = 0;
        rectTo.bottom = h;

        // Starts the crop at the value 100; e.g. min 0, max 200 and width 400 give 200.
        rectTo.right = (100 - minValue) * w / (maxValue - minValue);

        updateBitmap();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private String text = "";

    @Override
    protected void onDraw(Canvas canvas) {
        if (isConfigured)
            if (isActiveView) {
                if (bgrBitmap != null) {
                    canvas.drawBitmap(bgrBitmap, 0, 0, defaultPaintBgr);
                    // Source and destination are the same rect, so only the left part up to the
                    // value is copied, unscaled, over the faint track.
                    canvas.drawBitmap(valueBitmap, rectTo, rectTo,
                            defaultPaint);

                }

                super.onDraw(canvas);
            }
    }

    @Override
    public void setValue(Number value) {
        if (isActiveView) {
            int value1 = value.intValue();
            // text keeps the unclamped value, which updateBitmap reuses after a rebuild.
            text = Integer.toString(value1);
            // The value is clamped to the minValue..maxValue range.
            if (value1 < minValue)
                value1 = minValue;
            if (value1 > maxValue)
                value1 = maxValue;

            // Maps the clamped value linearly onto the width; e.g. width 400, min 0, max 200 and
            // value 150 give 300.
            rectTo.right = getWidth() * (value1 - minValue) / (maxValue - minValue);
            invalidate();
        }
    }

    @Override
    public void setValuelabel(String value) {

    }

    @Override
    public void setFormat(String format) {
        // Only the first format is kept; later calls are ignored.
        if (decimalFormat == null)
            decimalFormat = new DecimalFormat(format);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so setValue and onDraw stop using the bitmaps recycled below.
        isActiveView = false;

        if (valueBitmap != null)
            valueBitmap.recycle();
        valueBitmap = null;

        if (bgrBitmap != null)
            bgrBitmap.recycle();
        // A null bgrBitmap makes the next onAttachedToWindow rebuild both bitmaps.
        bgrBitmap = null;


        ImageUtils.cleanPools();

        super.onDetachedFromWindow();
    }


}
