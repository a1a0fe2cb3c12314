/*
 * Interval totals of distance and volume, converted to display units once at construction.
 * StatisticEconomyDayInfo, by contrast, keeps raw values.
 */
package com.selletra.pro.gui.statistics.models;

import android.database.Cursor;

import com.selletra.pro.util.converter.MetricsUnitConverter;

public class StatisticEconomyTotal {
    private long time;

    private double dist;
    private double volume;

    public StatisticEconomyTotal(long time, double dist, double volume) {
        this.time = time;
        this.dist = dist;
        this.volume = volume;
    }

    /**
     * The cursor supplies only the two sums; the time comes from the caller.
     */
    public StatisticEconomyTotal(Cursor c, long time) {
        Double metricDist = c.getDouble(c.getColumnIndexOrThrow("col_sum_distance"));
        Double metricMaf = c.getDouble(c.getColumnIndexOrThrow("col_sum_maf"));

        this.time = time;
        // Stored already converted, so the getters return display-unit values.
        this.dist = MetricsUnitConverter.convertDistance(metricDist);
        this.volume = MetricsUnitConverter.convertMafToVolume(metricMaf);
    }

    public long getTime() {
        return time;
    }

    public double getDist() {
        return dist;
    }

    public double getVolume() {
        return volume;
    }
}
