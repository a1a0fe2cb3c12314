/*
 * Draws a chart background into one off-screen bitmap and later redraws its axis labels in place.
 * The constructor paints the grid and the two axes once, counting the grid lines into numStrokeX
 * and numStrokeY. Later calls erase a strip with a transparent paint and then draw the new text: X
 * values go under the bottom axis, and each chart's Y values go in a column of the right margin.
 * The maxY and minY fields are shared by every chart, so the most recent setter values are used.
 * After removeAllBitmap, every drawing call does nothing.
 */
package com.galtania.chartbuilder.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.galtania.chartbuilder.ChartBuilder;
import com.galtania.chartbuilder.util.StyleCollector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Background
{

    private Bitmap bitmap;
    private Paint gridPaint = new Paint();
    private Paint axisPaint = new Paint();
    /**
     * Its CLEAR transfer mode makes any shape drawn with it fully transparent, which erases old
     * labels before new ones are drawn.
     */
    private Paint clearPaint = new Paint();
    /**
     * Only multiplies the Y label text size in reCalcValueY; the grid text size in the constructor
     * is set while this is still 1.0.
     */
    private float scalepoint = 1.0f;

    /**
     * Horizontal grid lines start cutX px left of margin_left, and vertical ones start cutY px
     * below margin_top.
     */
    private int cutX;     //px
    private int cutY;     //px
    private int numberChart;     //число отображаемых графиков
    private double maxY;     //Максимальное значение для переданной шкалы
    private double minY;     //Минимальное значение для переданной шкалы
    /**
     * Ends as one more than the number of lines drawn, so numStrokeX - 1 is the line count used to
     * divide the value range.
     */
    private int numStrokeX;     //количество строчек для оси X
    private int numStrokeY;     //количество строчек для оси Y
    private int stepX;
    private int stepY;
    /**
     * Stays null when no sameScale array is given, and then every chart draws its own Y labels.
     */
    private int[] chartsNumberToSkip; //какие графики нам не прорисовывать, т.к. не под нашим управлением
    private int width;          //ширина графика
    private int height;         //высота всего графика
    private int margin_right;   //отступ справа
    private int margin_left;    //отступ слева
    private int margin_bottom;  //отступ снизу
    private int margin_top;     //отступ сверху


    public Background(final int height,
                      final int width,
                      final int margin_right,
                      final int margin_left,
                      final int margin_bottom,
                      final int margin_top,
                      final int stepGridX,
                      final int stepGridY,
                      final int cutXValue,
                      final int CutYValue,
                      final int numberChart,
                      final Resources res,
                      final int[] sameScale)
    {
        this.numberChart = numberChart;
        cutX = cutXValue;
        cutY = CutYValue;
        stepX = stepGridX;
        stepY = stepGridY;
        this.margin_right = margin_right;
        this.margin_left = margin_left;
        this.margin_bottom = margin_bottom;
        this.margin_top = margin_top;
        this.width = width;
        this.height = height;

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0x00000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setTextSize(16f * scalepoint);

        // The gradient is centred on the bottom-right corner of the plot, and its radius is the
        // distance from the canvas origin to that corner, so it reaches the top-left.
        gridPaint.setShader(new RadialGradient(width - margin_right, height - margin_bottom, getLineLength(0, 0, width - margin_right, height - margin_bottom),
                Color.BLACK, 0x2c000000, Shader.TileMode.MIRROR));
        gridPaint.setColor(Color.DKGRAY);
        gridPaint.setStrokeWidth(2);

        //vertical lines
        int x = width - (numberChart + 1) / 2 * margin_right;
        // The right axis sits (numberChart + 1) / 2 margin columns in from the edge, using integer
        // division, so two charts share a column. With width 800, margin_right 60 and 3 charts,
        // the axis is at 680. A line is drawn every stepX px to the left while a full step still
        // fits before margin_left.
        while (x >= stepX + margin_left)
        {
            numStrokeX++;
            canvas.drawLine(x, cutY + margin_top, x, height - margin_bottom, gridPaint);
            x -= stepX;
        }
        numStrokeX++;

        //horizontal lines
        int y = height - margin_bottom;
        while (y >= stepY + margin_top)
        {
            numStrokeY++;
            // Each horizontal line ends at the right axis.
            canvas.drawLine(margin_left - cutX, y, width - ((numberChart + 1) / 2) * margin_right, y, gridPaint);
            y -= stepY;
        }
        numStrokeY++;

        //Draw Axis
        axisPaint.setColor(Color.LTGRAY);


        // The bottom axis and the right axis are drawn after the grid, so they lie on top of it.
        canvas.drawLine(margin_left, height - margin_bottom, width - ((numberChart + 1) / 2) * margin_right, height - margin_bottom, axisPaint);
        canvas.drawLine(width - ((numberChart + 1) / 2) * margin_right, margin_top, width - ((numberChart + 1) / 2) * margin_right, height - margin_bottom, axisPaint);


        //Если данные в массиве существуют проверяем какие графики скипать
        if (sameScale != null)
        {
            // Finds the smallest chart number; sameScale needs at least one entry.
            int firstInSameScale = sameScale[0];
            for (int i = 1; i < sameScale.length; i++)
            {
                if (firstInSameScale > sameScale[i])
                    firstInSameScale = sameScale[i];
            }

            // Every entry except the first minimum found goes into the skip list, so the lowest
            // chart labels the shared scale. For {2,0,3}, j=0 copies 2, and j=1 meets 0, shifts by
            // one and copies 3, giving {2,3}.
            chartsNumberToSkip = new int[sameScale.length - 1];
            int adder = 0;
            for (int j = 0; j < chartsNumberToSkip.length; j++)
            {
                if (sameScale[j + adder] == firstInSameScale)
                    adder++;
                chartsNumberToSkip[j] = sameScale[j + adder];
            }
        }
    }

    private float getLineLength(float x1, float y1, float x2, float y2)
    {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void addBottomLabel(final String xLegend)
    {
    }

    public void addTopLabel(final String yLegend)
    {
    }

    public void addCoordinateSystem()
    {
    }

    public void setColorBackground(final int color)
    {
    }

    public void setColorLineBackground(final int color)
    {
    }

    public void setWidthLineBackground(final int widthLine)
    {
    }

    public void setStepLineBackground(final int delta)
    {
    }


    public void drawAbscissaValues(double min, double max, int type)
    {
        Paint paint = new Paint();
        int x = width - margin_right * ((numberChart + 1) / 2) - stepX;
        int textY = height - 1;
        String currentValue;
        // The value range is split evenly over the labels. For min 0, max 8000 and numStrokeX 5,
        // deltaX is 2000 and index starts at 3, one step left of the axis.
        double deltaX = (max - min) / (numStrokeX - 1);
        paint.setTextSize(margin_bottom - 2);
        paint.setColor(Color.LTGRAY);
        int index = numStrokeX - 2;

        if (bitmap != null && !bitmap.isRecycled())
        {
            Canvas canvas = new Canvas(bitmap);
            // Clears everything below the bottom axis so the new labels do not overlap old ones.
            canvas.drawRect(0, (height - margin_bottom) + 1, width, height, clearPaint);
            Date time = new Date();
            SimpleDateFormat sdfDate;

            String format;
            // Values are milliseconds for Date. A span under one minute uses "ss.SSS" and anything
            // longer uses "HH:mm:ss". Only the first five characters are drawn: "ss.SS" or
            // "HH:mm".
            if (max - min < 60000)
                format = "ss.SSS";
            else format = "HH:mm:ss";

            sdfDate = new SimpleDateFormat(format, Locale.getDefault());

            while (x >= margin_left)
            {
                if (type == ChartBuilder.TYPE_INTERVALS_VALUE)
                {
                    time.setTime((long) (min + index * deltaX));
                    // For a span under a minute the label is counted from zero, not from min, so
                    // it shows elapsed seconds.
                    if (max - min < 60000)
                        time.setTime((long) (index * deltaX));
                    canvas.drawText(sdfDate.format(time), 0, 5, x - margin_bottom / 2, textY, paint);

                }
                else
                {
                    // Values are divided by 1000. For 3000, "3.0" is padded to "3.0  ", its point
                    // becomes a space, and the first two characters "3 " are drawn. The padding
                    // keeps the string at least two characters long.
                    currentValue = String.valueOf((max - index * deltaX) / 1000);
                    if (Math.abs((max - index * deltaX) / 1000) < 0.000001)
                        currentValue = " 0.0 ";
                    else
                    {
                        currentValue += "  ";
                        if (currentValue.indexOf(".") == 1)
                            currentValue = currentValue.replace(".", " ");
                    }
                    canvas.drawText(currentValue, 0, 2, x, textY, paint);
                }

                x -= stepX;
                index--;
            }
        }
    }

    public void setMaxValueX(final double max)
    {
        // Uses zero as the minimum.
        drawAbscissaValues(0, max, ChartBuilder.TYPE_LAST_VALUE);
    }

    public void setMaxMinValueTime(final double min, final double max)
    {
        drawAbscissaValues(min, max, ChartBuilder.TYPE_INTERVALS_VALUE);
    }

    /**
     * Перерисовываются значения ординат для определенного графика
     *
     * @param number номер графика который нужно перерисовать
     */
    private void reCalcValueY(final int number)
    {
        // A chart found in chartsNumberToSkip shares another chart's scale and draws nothing.
        if (chartsNumberToSkip == null || !isNeedToSkip(number)) //Если графики попарно не совпадают
        {
            Paint paint = new Paint();
            int textSize = (int) (16f * scalepoint);
            paint.setTextSize(textSize);
            paint.setColor(StyleCollector.getColor(number));
            int y = height - margin_bottom;
            String currentValue;
            // For maxY 100, minY 0 and numStrokeY 5, deltaX is 25. index starts at 4, so the
            // bottom line gets minY and each line above it adds 25.
            double deltaX = (maxY - minY) / (numStrokeY - 1);
            int index = numStrokeY - 1;

            if (bitmap != null && !bitmap.isRecycled())
            {
                Canvas canvas = new Canvas(bitmap);
                while (y >= margin_top)
                {

                    // This is a vertical position despite the name. (numberChart - number - 1) / 2
                    // picks the margin column, and the parity moves every second chart down by
                    // textSize + 5 so two charts stack in one column. With 3 charts, charts 1 and
                    // 2 share the rightmost column and chart 0 uses the next one.
                    int x = y + 10 + ((numberChart - number - 1) % 2) * (textSize + 5) - textSize / 2 - textSize;
                    // Pulls a slightly negative top up to 1 so the topmost label stays inside the
                    // bitmap.
                    if ((x) < 1 && (x) > -5)
                        x = 1;

                    // Erases a textSize-tall band in this chart's column before drawing the new
                    // value.
                    canvas.drawRect(width - margin_right * ((numberChart - number - 1) / 2 + 1) + 1, x + textSize, width - margin_right * ((numberChart - number - 1) / 2) + 1, x, clearPaint);

                    // Zero prints as " 0.0 ". Otherwise the padding keeps four characters
                    // available, and a point at index 3 becomes a space: 100.0 is drawn as "100 ",
                    // and 25.0 as "25.0".
                    currentValue = String.valueOf(maxY - index * deltaX);
                    if (Math.abs(maxY - index * deltaX) < 0.000001)
                        currentValue = " 0.0 ";
                    else
                    {
                        currentValue += "    ";
                        if (currentValue.indexOf(".") == 3)
                            currentValue = currentValue.replace(".", " ");
                    }

                    canvas.drawText(currentValue, 0, 4, width - margin_right * ((numberChart - number - 1) / 2 + 1) + 1,
                            y + 6 + ((numberChart - number - 1) % 2) * (textSize + 2) + 2 - textSize / 2, paint);
                    y -= stepY;
                    index--;
                }
            }
        }
    }

    /**
     * Linear scan; the result is true as soon as one entry matches.
     */
    private boolean isNeedToSkip(final int number)
    {
        boolean isNeedToSkip = false;

        for (final int chartsNumber : chartsNumberToSkip)
        {
            if (chartsNumber == number)
            {
                isNeedToSkip = true;
                break;
            }
        }
        return isNeedToSkip;
    }


    /**
     * Each setter redraws right away, so calling setMaxValueY and then setMinValueY draws twice,
     * and the first time with the old minimum.
     */
    public void setMaxValueY(final double maxY, final int number)
    {
        this.maxY = maxY;
        reCalcValueY(number);
    }

    public void setMinValueY(final double minY, final int number)
    {
        this.minY = minY;
        reCalcValueY(number);
    }

    /**
     * Sets both limits before the single redraw.
     */
    public void setMaxMinValueY(final double maxY, final double minY, final int number)
    {
        this.maxY = maxY;
        this.minY = minY;
        reCalcValueY(number);
    }

    /**
     * After this, getBitmap returns null and the drawing methods skip their work because of their
     * null and recycled checks.
     */
    public void removeAllBitmap()
    {
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Affects only Y labels drawn after this call.
     */
    public void setscaledDensity(float density)
    {
        this.scalepoint = density;
    }
}
