/*
 * One summary row for economy data, taken from an aggregated cursor row. Its three columns are the
 * event count, the total MAF shown as a volume, and the total distance, each with the unit label
 * passed in.
 */
package com.selletra.pro.gui.statistics.models;

import android.database.Cursor;

import com.selletra.pro.util.converter.MetricsUnitConverter;

public class EconomyStatisticRow implements StatisticRow {

    private long countEvents;
    private double totalDistance;
    private double totalMaf;

    private final String unitVolume;
    private final String unitDist;

    /**
     * The cursor must be positioned on a row; getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing.
     */
    public EconomyStatisticRow(Cursor c, String unitVolume, String unitDist) {
        countEvents = c.getLong(c.getColumnIndexOrThrow("COUNT(*)"));
        totalDistance = c.getDouble(c.getColumnIndexOrThrow("col_sum_distance"));
        totalMaf = c.getDouble(c.getColumnIndexOrThrow("col_sum_maf"));
        this.unitVolume = unitVolume;
        this.unitDist = unitDist;
    }

    @Override
    public String getFirstColumnTitle() {
        return String.valueOf(countEvents);
    }

    @Override
    public String getSecondColumnTitle() {
        // Raw MAF is converted to a volume before formatting, and the unit text is appended after
        // a space.
        return String.format("%s %s",
                MetricsUnitConverter.formatNumber(MetricsUnitConverter.convertMafToVolume(totalMaf)), unitVolume);
    }

    @Override
    public String getThirdColumnTitle() {
        return String.format("%s %s",
                MetricsUnitConverter.formatNumber(MetricsUnitConverter.convertDistance(totalDistance)), unitDist);
    }

    @Override
    public int getPriority() {
        // Highest of the three row priorities: maintenance is 1, fueling 2, economy 3.
        return 3;
    }
}
