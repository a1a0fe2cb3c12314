/*
 * One summary row for fueling data, taken from an aggregated cursor row. Its columns are the event
 * count, the summed litres converted for display with a unit label, and the summed price.
 */
package com.selletra.pro.gui.statistics.models;

import android.database.Cursor;

import com.selletra.pro.util.converter.MetricsUnitConverter;

public class FuelingStatisticRow implements StatisticRow {

    private long countEvents;
    private double countLiter;
    private double totalPrice;

    private final String unitVolume;

    /**
     * All three values are read at construction; the cursor must sit on a row that has these
     * columns.
     */
    public FuelingStatisticRow(Cursor c, String unitVolume) {
        countEvents = c.getLong(c.getColumnIndexOrThrow("COUNT(*)"));
        countLiter = c.getDouble(c.getColumnIndexOrThrow("fueling_sum_liters"));
        totalPrice = c.getDouble(c.getColumnIndexOrThrow("fueling_sum_price"));
        this.unitVolume = unitVolume;
    }

    @Override
    public String getFirstColumnTitle() {
        return String.valueOf(countEvents);
    }

    @Override
    public String getSecondColumnTitle() {
        // Litres are converted for display first, then the unit is appended after a space.
        return String.format("%s %s",
                MetricsUnitConverter.formatNumber(MetricsUnitConverter.convertVolumeForDisplay(countLiter)), unitVolume);
    }

    @Override
    public String getThirdColumnTitle() {
        // The price is formatted without a unit label, unlike the volume column.
        return MetricsUnitConverter.formatNumber(totalPrice);
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
