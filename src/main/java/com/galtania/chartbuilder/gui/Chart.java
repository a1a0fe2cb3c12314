/*
 * Draws one or more time series onto an offscreen bitmap as a sweeping trace. Each setPoint maps a
 * sample to pixels and draws the segment from the previous point, erasing a strip just ahead of it
 * first. When x passes the right edge, the pen wraps to the left and overwrites the last sweep.
 * All series share the x position held in index 0 of the point arrays, but each series has its own
 * vertical scale. When twoChartsToDrawDif names two series, the area between them is filled with a
 * gradient whose color shows which one lies above.
 */
package com.galtania.chartbuilder.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

public class Chart {
    Paint[] linePaint = new Paint[0];
    Paint[] fillPaint = new Paint[0];
    Paint fillPaintPositive = new Paint();
    Paint fillPaintNegative = new Paint();
    Paint clearPaint = new Paint();

    private static final int POSITIVE_COLOR_FINISH = 0xAAFF6600;
    private static final int POSITIVE_COLOR_START = 0x40FF6600;
    private static final int NEGATIVE_COLOR_FINISH = 0xAA66CC66;
    private static final int NEGATIVE_COLOR_START = 0x2066CC66;

    double start_time;
    /**
     * setPoint only draws once this reaches 3. The constructor leaves it at 1, so two samples seed
     * the pen. dynamicClearBitmap resets it to 0, so three samples seed the pen after a clear.
     */
    int level = 0;
    boolean isVisible = true;
    boolean isFirst = false;
    int numberChart;

    /**
     * Value units per pixel for each series, (max - min) / height; scale_x is the time units per
     * pixel shared by all series.
     */
    double[] scale_y;
    double scale_x;

    int timeVis;
    int[] old_point_x, point_x;
    int[] old_point_y, point_y;
    double[] old_x;
    /**
     * Indices of the main ([0]) and secondary ([1]) series whose gap is filled; null turns the
     * fill off.
     */
    private int[] twoChartsToDrawDif;
    private boolean isEconomyGraph = true;

    private Bitmap bitmapForDrawer;
    private Canvas canvas;

    double[] min_y;
    double[] max_y;
    int width, height;
    Rect rect_chart;
    Rect rect_canvas;
    int display_time;
    int temp_correct;

    /**
     * The color and strokeWidth arrays, and max and min, need at least numberChart entries; max
     * and min are kept by reference.
     */
    Chart(double[] max, double[] min, int timeVis, int width, int height,
                 int[] color, int[] strokeWidth, int numberChart, int[] twoChartsToDrawDif, boolean singleLine) {

        this.numberChart = numberChart;
        linePaint = new Paint[numberChart];
        fillPaint = new Paint[numberChart];
        scale_y = new double[numberChart];
        old_point_x = new int[numberChart];
        old_x = new double[numberChart];
        point_x = new int[numberChart];
        old_point_y = new int[numberChart];
        point_y = new int[numberChart];

        max_y = max;
        min_y = min;
        this.twoChartsToDrawDif = twoChartsToDrawDif;

        for (int i = 0; i < numberChart; i++) {
            linePaint[i] = new Paint();
            linePaint[i].setColor(color[i]);
            linePaint[i].setStrokeWidth(strokeWidth[i]);
            linePaint[i].setDither(true);
            linePaint[i].setStyle(Paint.Style.STROKE);
            linePaint[i].setStrokeJoin(Paint.Join.MITER);
            linePaint[i].setStrokeCap(Paint.Cap.ROUND);
            linePaint[i].setAntiAlias(true);

            fillPaint[i] = new Paint(linePaint[i]);
            fillPaint[i].setStyle(Paint.Style.FILL);
            fillPaint[i].setAlpha(64);

            // Example: min 0, max 100, height 200 gives 0.5 value units per pixel.
            scale_y[i] = (max_y[i] - min_y[i])/height;
        }

        // Time units per pixel, kept fractional: timeVis 1000 over width 300 gives 3.33.
        scale_x = (double) timeVis / width;

        if (bitmapForDrawer != null) {
            bitmapForDrawer.recycle();
        }

        bitmapForDrawer = null;
        System.gc();

        // An ALPHA_8 bitmap stores only alpha, so the line colors are not kept in it, only their
        // coverage.
        if(singleLine){
            bitmapForDrawer = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        }else {
            bitmapForDrawer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        this.timeVis = timeVis;
        this.height = height;
        if (twoChartsToDrawDif != null) {
            linePaint[twoChartsToDrawDif[1]].setColor(Color.rgb(180, 180, 180));
        }
        this.width = width;
        canvas = new Canvas(bitmapForDrawer);
        // CLEAR mode makes anything drawn with clearPaint erase pixels to transparent, both for
        // the strip ahead of the pen and for the whole bitmap.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        rect_chart = new Rect();
        rect_chart.top = 0;
        rect_chart.bottom = height;
        rect_canvas = new Rect();
        rect_canvas.top = 0;
        rect_canvas.bottom = height;
        level++;
    }

    private void initFillPaints(int strokeWidth) {
        Paint p = new Paint();

        p.setStrokeWidth(strokeWidth);
        p.setDither(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.MITER);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);

        fillPaintPositive = new Paint(p);
        fillPaintNegative = new Paint(p);
    }
    /**
     * Erases the whole bitmap and resets level to 0, so the next three setPoint calls only seed
     * the pen before drawing resumes.
     */
    public void dynamicClearBitmap() {
        level = 0;
        canvas.drawPaint(clearPaint);
    }
    /**
     * Rows grow downward and min sits on the bottom edge: with min 0, max 100 and height 200, y =
     * 25 maps to row 200 - 50 = 150.
     */
    public void setPoint(double[] x, double[] y)
    {
        point_x[0] = (int)((x[0]-start_time)/scale_x);
        // For the filled pair, a value below 1 on one side is replaced by the other side's value,
        // so the band collapses to zero height there. This writes into the caller's y array.
        if(twoChartsToDrawDif != null) {
            if (y[twoChartsToDrawDif[0]] < 1) {
                y[twoChartsToDrawDif[0]] = y[twoChartsToDrawDif[1]];
            }

            if (y[twoChartsToDrawDif[1]] < 1) {
                y[twoChartsToDrawDif[1]] = y[twoChartsToDrawDif[0]];
            }
        }
        for (int i = 0; i < numberChart; i++) {
            point_y[i] = height-(int)((y[i]-min_y[i])/scale_y[i]);
        }
        // Until setup is done, each call restarts the sweep at this sample, with pixel 0 as its x
        // and start_time as its time.
        if (level >= 3) {
            drawChartLine(old_point_x, old_point_y, point_x, point_y);
        }
        else
        {
            start_time = x[0];
            old_point_x[0] = 0;
            for (int i = 0; i < numberChart; i++) {
                old_point_y[i] = height-(int)((y[i]-min_y[i])/scale_y[i]);
            }

            level++;
        }
    }

    public void setColorLine(int color, int number)
    {
        linePaint[number].setColor(color);
    }
    public void setColorLine(int[] color)
    {
        for (int i = 0; i < linePaint.length; i++) {
            linePaint[i].setColor(color[i]);
        }
    }

    public void setWidthLine(int widthLine, int number)
    {
        linePaint[number].setStrokeWidth(widthLine);
    }

    public void setWidthLine(int[] widthLine) {
        for (int i = 0; i < linePaint.length; i++) {
            linePaint[i].setStrokeWidth(widthLine[i]);
        }
    }


    private void drawChart(Canvas c){
    }

    private void drawChartLine(int[] draw_old_point_x, int[] draw_old_point_y,
                               int[] draw_point_x, int[] draw_point_y) {
        // Wipe the columns from just after the previous point through the new one, removing what
        // the previous sweep left there before drawing.
        canvas.drawRect(draw_old_point_x[0] + 1, 0, draw_point_x[0] + 1, height, clearPaint);
        // The band is drawn before the lines so the lines stay on top; because drawDifference
        // recolors the main line, that line takes the color of this segment's band.
        if (twoChartsToDrawDif != null) {
            drawDifference(draw_old_point_x[0], draw_old_point_y, draw_point_x[0], draw_point_y);
        }
        for (int i = 0; i < numberChart; i++) {
            canvas.drawLine(draw_old_point_x[0], draw_old_point_y[i],
                    draw_point_x[0], draw_point_y[i], linePaint[i]);
            fillArea(draw_old_point_x[0], draw_old_point_y[i], draw_point_x[0], draw_point_y[i], fillPaint[i]);
        }
        // past the right edge: wrap around and draw the segment again from the left
        if (draw_point_x[0] > width)
        {
            // Example: width 300, old x 290, new x 310: the segment is drawn again from -10 to 10,
            // so its tail shows at the left edge, and the canvas clips the off-bitmap part.
            canvas.drawRect(draw_old_point_x[0] - width, 0, draw_point_x[0] - width + 1, height, clearPaint);
            if (twoChartsToDrawDif != null) {
                drawDifference(draw_old_point_x[0] - width, draw_old_point_y, draw_point_x[0] - width, draw_point_y);
            }
            for (int i = 0; i < numberChart; i++) {
                canvas.drawLine( draw_old_point_x[0] - width, draw_old_point_y[i],
                        draw_point_x[0] - width, draw_point_y[i], linePaint[i] );
                fillArea(draw_old_point_x[0] - width, draw_old_point_y[i], draw_point_x[0] - width, draw_point_y[i], fillPaint[i]);
            }
            // The pen continues from the wrapped position, and start_time moves forward by width *
            // scale_x, which is one timeVis, so later samples map into the new sweep.
            point_x[0] = draw_point_x[0] - width;
            start_time += width * scale_x ;
        }
        for (int i = 0; i < numberChart; i++) {
            old_point_x[0] = point_x[0];
            old_point_y[i] = point_y[i];
        }
    }

    private void drawDifference(int oldPointX, int[] oldPointY, int newPointX, int[] newPointY) {
        float[] oldPointYFloat = new float[oldPointY.length];
        float[] newPointYFloat = new float[newPointY.length];

        for(int i = 0; i < newPointYFloat.length; i++) {
            oldPointYFloat[i] = (float)oldPointY[i];
            newPointYFloat[i] = (float)newPointY[i];
        }

        drawDifference((float)oldPointX, oldPointYFloat, (float)newPointX, newPointYFloat);
    }

    private void drawDifference(float oldPointX, float[] oldPointY, float newPointX, float[] newPointY) {
        int mainChartNum, secondaryChartNum;
        mainChartNum = twoChartsToDrawDif[0];
        secondaryChartNum = twoChartsToDrawDif[1];

        // if the two lines cross within the segment, split it at the crossing point
        if (((oldPointY[secondaryChartNum] > oldPointY[mainChartNum]) &&
                (newPointY[secondaryChartNum] < newPointY[mainChartNum])) ||
                ((oldPointY[secondaryChartNum] < oldPointY[mainChartNum]) &&
                        (newPointY[secondaryChartNum] > newPointY[mainChartNum]))) {
            // Only a strict change of sign between the pair counts as a crossing. Both halves
            // below start or end at an equal point, so the recursion stops after one level.
            float x1, x2;
            float y10, y20;
            float y11, y21;

            x1 = oldPointX;
            x2 = newPointX;

            y10 = oldPointY[mainChartNum];
            y11 = oldPointY[secondaryChartNum];

            y20 = newPointY[mainChartNum];
            y21 = newPointY[secondaryChartNum];

            // Intersection of the two segments. Example: main runs from (0,0) to (10,10) and
            // secondary from (0,10) to (10,0); the denominator is -20, giving x = -100 / -20 = 5
            // and y = -1000 / -200 = 5.
            float crossingPointX = (x1 * (y21 - y20) + x2 * (y10 - y11)) / (y10 - y11 - y20 + y21);
            float crossingPointY = ((y10 * x2 - y20 * x1) * (y21 - y11) +
                    (x1 * y21 - x2 * y11) * (y20 - y10))/((x2 - x1)*(y10 - y11 - y20 + y21));

            float[] crossingPointsY = new float[newPointY.length];

            for (int i = 0; i < crossingPointsY.length; i++) {
                crossingPointsY[i] = crossingPointY;
            }

            drawDifference(oldPointX, oldPointY, crossingPointX, crossingPointsY);
            drawDifference(crossingPointX, crossingPointsY, newPointX, newPointY);
        } else {

            Path p = new Path();
            p.moveTo(oldPointX, oldPointY[mainChartNum]);
            p.lineTo(oldPointX, oldPointY[secondaryChartNum]);
            p.lineTo(newPointX, newPointY[secondaryChartNum]);
            p.lineTo(newPointX, newPointY[mainChartNum]);
            p.lineTo(oldPointX, oldPointY[mainChartNum]);

            // Positive when the secondary row is at or below the main row at both ends (main drawn
            // above or level) and isEconomyGraph is true, or when neither holds. If the lines
            // touch at one end, the other end decides.
            if (((oldPointY[secondaryChartNum] >= oldPointY[mainChartNum])
                    && (newPointY[secondaryChartNum] >= newPointY[mainChartNum])) == isEconomyGraph()) {
                linePaint[twoChartsToDrawDif[0]].setColor(POSITIVE_COLOR_START);
                // The gradient runs downward from the main line over a third of the height and
                // clamps beyond it; the negative branch runs upward instead.
                fillPaintPositive.setShader(new LinearGradient(0, newPointY[mainChartNum],
                        0, newPointY[mainChartNum] + (float)(height / 3.0),
                        POSITIVE_COLOR_START, POSITIVE_COLOR_FINISH,
                        Shader.TileMode.CLAMP));
                canvas.drawPath(p, fillPaintPositive);
            } else {
                linePaint[twoChartsToDrawDif[0]].setColor(NEGATIVE_COLOR_START);
                fillPaintNegative.setShader(new LinearGradient(0, newPointY[mainChartNum],
                        0, newPointY[mainChartNum] - (float)(height / 3.0),
                        NEGATIVE_COLOR_START, NEGATIVE_COLOR_FINISH,
                        Shader.TileMode.CLAMP));
                canvas.drawPath(p, fillPaintNegative);
            }

            // The line keeps only the hue of the START color, drawn fully opaque.
            linePaint[twoChartsToDrawDif[0]].setAlpha(255);
        }
    }

    public boolean isEconomyGraph() {
        return isEconomyGraph;
    }

    public void setEconomyGraph(boolean isEconomyGraph) {
        this.isEconomyGraph = isEconomyGraph;
    }

    /**
     * Fills from the segment down to the bottom edge, only when there is a single series.
     */
    void fillArea(int x0, int y0, int x1, int y1, Paint p) {
        if (numberChart == 1) {
            Path path = new Path();

            path.moveTo(x0,height);
            path.lineTo(x0,y0);
            path.lineTo(x1,y1);
            path.lineTo(x1,height);
            path.lineTo(x0,height);

            canvas.drawPath(path, p);
        }
    }

    public Bitmap getBitmap()
    {
        return bitmapForDrawer;
    }

    public void setBitmap(Bitmap bitmap)
    {
        if(bitmapForDrawer != null) {
            bitmapForDrawer.recycle();
        }
        bitmapForDrawer = null;
        bitmapForDrawer = bitmap;
        if (!bitmapForDrawer.isRecycled()) {
            canvas = new Canvas(bitmapForDrawer);
        }
    }

    public int getPoint_x() {
        return point_x[0];
    }

    /**
     * Returns the live array, so later setPoint calls change what the caller holds.
     */
    public int[] getPoint_y() {
        return point_y;
    }

    /**
     * These are the columns from the pen to the right edge, which still hold the previous sweep;
     * getRectRight gives the columns drawn in the current sweep.
     */
    public Rect getRectLeft()
    {
        return new Rect(point_x[0], 0, width, height);
    }

    public Rect getRectRight()
    {
        return new Rect(0, 0, point_x[0], height);
    }

    /**
     * A series whose max is not above min keeps its old scale, avoiding a zero or negative
     * divisor. The arrays themselves are adopted by reference as soon as any series passes.
     */
    public void setMaxMinY(double[] max, double[] min) {
        for (int i = 0; i < numberChart; i++) {
            if (max[i] > min[i]) {
                max_y = max;
                min_y = min;
                scale_y[i] = (max_y[i] - min_y[i])/height;
            }
        }
    }

    public double getStartTime(){
        return start_time;
    }
    public void setStartTime(double starttime){
        start_time = starttime;
    }
    public void changeVisible() {
        isVisible = !isVisible;
    }
    public boolean isVisible(){
        return isVisible;
    }
    public int getTimeVise(){
        return timeVis;
    }
    public void incTimeVise(int i)
    {
        timeVis += i;
        // Same division as in the constructor.
        scale_x = (double) timeVis / width;
    }
    /**
     * Sets both the previous and current pen to these pixels, so the next drawn segment starts
     * there. level is untouched.
     */
    public void setLastXY(int x, int[] y){
         for (int i = 0; i < y.length; i++) {
             old_point_x[0] = x;
             point_x[0] = x;
             old_point_y[i] = y[i];
            point_y[i] = y[i];
         }
    }
    public double getScaleX(){
        return scale_x;
    }
    public double[] getScaleY(){
        return scale_y;
    }
    public void setScaleY(double[] scaleY){
        scale_y=scaleY;
    }
    /**
     * After this, any drawing call would fail on the null canvas.
     */
    public void removeAllBitmap(){
        canvas = null;
        if (bitmapForDrawer != null) {
            bitmapForDrawer.recycle();
        }
        bitmapForDrawer = null;
    }
}
