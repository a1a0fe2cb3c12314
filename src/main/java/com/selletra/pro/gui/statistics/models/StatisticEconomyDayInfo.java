/*
 * Economy totals for one day: raw distance and raw MAF, keyed by the day's start time. Objects
 * come either from a grouped cursor row or, for days with no data, from a zero-valued constructor.
 * The raw values are kept, and conversion to display units happens in the getters.
 */
package com.selletra.pro.gui.statistics.models;

import android.database.Cursor;

import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.util.Date;

public class StatisticEconomyDayInfo {
    /**
     * Used as the map key in interval padding, so it must equal the interval start plus a whole
     * number of days to match a padded day.
     */
    private long time;

    private double totalDistance;
    private double totalMAF;

    public StatisticEconomyDayInfo(Cursor c) {
        // day time
        time = c.getLong(c.getColumnIndexOrThrow("col_grouped_time"));
        totalDistance = c.getDouble(c.getColumnIndexOrThrow("col_sum_distance"));
        totalMAF = c.getDouble(c.getColumnIndexOrThrow("col_sum_maf"));
    }

    /**
     * Zero-valued entry for a day that has no rows.
     */
    public StatisticEconomyDayInfo(long time) {
        this.time = time;
        this.totalDistance = 0;
        this.totalMAF = 0;
    }

    public StatisticEconomyDayInfo(long time, double totalDistance, double totalMAF) {
        this.time = time;
        this.totalDistance = totalDistance;
        this.totalMAF = totalMAF;
    }

    public long getTime() {
        return time;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * Converted on every call; the stored field stays raw.
     */
    public double getTotalDistDisplay() {
        return MetricsUnitConverter.convertDistance(totalDistance);
    }

    public double getTotalMAF() {
        return totalMAF;
    }

    /**
     * Turns the raw MAF total into a fuel volume each time it is called.
     */
    public double getConsumption() {
        return MetricsUnitConverter.convertMafToVolume(totalMAF);
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Setters let the mock path fill random values into padded days.
     */
    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalMAF(double totalMAF) {
        this.totalMAF = totalMAF;
    }

    @Override
    public String toString() {
        return "StatisticEconomyDayInfo{" +
                "time=" + new Date(time) +
                ", totalDistance=" + totalDistance +
                ", totalMAF=" + totalMAF +
                '}';
    }
}
