/*
 * Rebuilds a chart from stored samples. It finds the oldest sample still within one time window of
 * the last sample, then replays samples from there into a new Chart, either one by one or averaged
 * in groups. The bitmap and pen position are then read through Chart's getters. list_x must not be
 * empty.
 */
package com.galtania.chartbuilder.gui;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class RePaintChart{
    private double lastTime;
    private double currentTime;
    private Chart chart;
    private int index;

    public RePaintChart(double[] max, double[] min, int timeVis, int width,
                        int height, int[] color, int[] strokeWidth, int numberChart,
                        ArrayList<double[]> list_x, ArrayList<double[]> list_y,
                        boolean isStatic, int[] twoChartsToDrawDif, boolean singleLine) {
        index = list_x.size();
        index--;
        // The last sample's time.
        lastTime = list_x.get(index)[0];
        currentTime = lastTime;
        // Walks back to the first sample at least timeVis older than the last, stopping at index
        // 1. Example: samples every 100 up to 5000 with timeVis 1000 stop at the sample at 4000.
        while (index>1 && lastTime - timeVis < currentTime) {
            index--;
            currentTime = list_x.get(index)[0];
        }
        chart = new Chart(max, min, timeVis, width, height, color, strokeWidth, numberChart, twoChartsToDrawDif, singleLine);
        if (isStatic) {
            // Group size is 1 below 300 samples, otherwise size / 100; for example, 1000 samples
            // are averaged in groups of 10.
            int scale = list_x.size() / 100;
            if (scale < 3) scale = 1;
            double[] temp_y = list_y.get(index).clone();
            for (int i = 0; i < temp_y.length; i++) {
                temp_y[i] = 0;
            }
            // average every `scale` samples into one point
            while (index < list_x.size()) {
                for (int i = 0; i < list_y.get(index).length; i++) {
                    temp_y[i] += list_y.get(index)[i]/scale;
                }
                // A point is emitted when the absolute index is a multiple of scale, using that
                // sample's time. The clone keeps setPoint's in-place edits out of the running sum.
                if (index % scale == 0) {
                    chart.setPoint(list_x.get(index), temp_y.clone());
                    for (int i = 0; i < temp_y.length; i++) {
                        temp_y[i] = 0;
                    }
                }
                index++;
            }
        }
        else {
            while (index < list_x.size()) {
                // The stored arrays are passed directly, so setPoint may overwrite small values of
                // the filled pair in the list.
                chart.setPoint(list_x.get(index), list_y.get(index));
                index++;
            }
        }
    }

    public Bitmap getBitmap() {
        return chart.getBitmap();
    }
    public int getLastX(){
        return chart.getPoint_x();
    }
    public int[] getLastY(){
        return chart.getPoint_y();
    }
    public double getCurentTime(){
        return chart.getStartTime();
    }
    public double[] getScaleY(){
        return chart.getScaleY();
    }
    public void removeAllBitmap(){
        chart.removeAllBitmap();
    }

}
