/*
 * Draws several named lines onto one offscreen bitmap without wrapping. Each setPoint maps a
 * sample to pixels through its line's DescLine range and joins it to that line's previous point.
 * Previous points are kept per cmdID in oldX and oldY, so lines can be fed in any interleaving.
 * The first sample of a cmdID only records its position.
 */
package com.galtania.chartbuilder.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

public class StaticChart {
    Paint fillPaint = new Paint();
    Paint fillPaintPositive = new Paint();
    Paint fillPaintNegative = new Paint();

    double start_time;
    int level = 0;
    boolean isVisible = true;
    boolean isFirst = false;

    double  scale_x;

    int timeVis;
    HashMap<String, Integer> oldX, oldY;

    private Bitmap bitmapForDrawer;
    private Canvas canvas;

    HashMap<String, DescLine> elements;
    int width, height;


    int display_time;
    int temp_correct;
    int point_x, point_y;
    /**
     * start_time maps to pixel 0, and elements is kept by reference; every cmdID later passed to
     * setPoint must be a key in it.
     */
    StaticChart(int timeVis, int width, int height, double start_time,
                HashMap<String, DescLine> elements) {

       this.start_time = start_time;
        this.elements = elements;
        oldX = new HashMap<>();
        oldY = new HashMap<>();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(64);

        // Time units per pixel, kept fractional so a timeVis smaller than width still maps correctly.
        scale_x = (double) timeVis / width;

        if (bitmapForDrawer != null) {
            bitmapForDrawer.recycle();
        }

        bitmapForDrawer = null;
        System.gc();

        bitmapForDrawer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        this.timeVis = timeVis;
        this.height = height;
        this.width = width;
        canvas = new Canvas(bitmapForDrawer);
    }
    public int getWidth(){
        return width;
    }
    public int getHeight(){
        return height;
    }
    public void setPoint(double x, double y, String cmdID)
    {
        // Points past width are not wrapped, and the canvas clips them.
        point_x = (int) ((x - start_time) / scale_x);
        // A value at min lands on the bottom row; with a range of 0 to 100 over height 200, the
        // value 25 lands on row 150.
        point_y = height - (int) ((y - elements.get(cmdID).min) / elements.get(cmdID).scale_y);
        if (oldX.containsKey(cmdID)) {
            drawChartLine(oldX.get(cmdID), oldY.get(cmdID), point_x, point_y, cmdID);
        } else {
            oldX.put(cmdID, point_x);
            oldY.put(cmdID, point_y);
            level = 5;
        }
    }




    public Bitmap getBitmap()
    {
        return bitmapForDrawer;
    }

    /**
     * After this the chart cannot draw, since canvas is null.
     */
    public void removeAllBitmap(){
        canvas = null;
        if (bitmapForDrawer != null) {
            bitmapForDrawer.recycle();
        }
        bitmapForDrawer = null;
        System.gc();

    }


    private void drawChartLine(int draw_old_point_x, int draw_old_point_y,
                               int draw_point_x, int draw_point_y,
                               String cmdID) {
        canvas.drawLine(draw_old_point_x, draw_old_point_y,
                draw_point_x, draw_point_y, elements.get(cmdID).paint);
        // Storing the end point makes it the start of this line's next segment.
        oldX.put(cmdID, draw_point_x);
        oldY.put(cmdID, draw_point_y);

        }


}
