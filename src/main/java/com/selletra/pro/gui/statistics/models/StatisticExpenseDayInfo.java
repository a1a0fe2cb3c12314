/*
 * Expense sum for one day, usable as a chart entry: x is the day time and y is the sum.
 */
package com.selletra.pro.gui.statistics.models;

import android.database.Cursor;

import java.util.Date;

public class StatisticExpenseDayInfo extends StatisticChartEntry {

    private long time;

    private double totalSum;

    public StatisticExpenseDayInfo(long time) {
        this.time = time;
        this.totalSum = 0;
    }

    /**
     * The caller names the sum column, so one class can serve different expense sums.
     */
    public StatisticExpenseDayInfo(Cursor c, String colSum) {
        // day time
        this.time = c.getLong(c.getColumnIndexOrThrow("col_grouped_time"));
        totalSum = c.getDouble(c.getColumnIndexOrThrow(colSum));
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long getX() {
        return time;
    }

    @Override
    public float getY() {
        // The double sum is narrowed to float for the chart.
        return (float) totalSum;
    }

    @Override
    public String toString() {
        return "StatisticExpenseDayInfo{" +
                "time=" + new Date(time) +
                ", totalSum=" + totalSum +
                '}';
    }
}
