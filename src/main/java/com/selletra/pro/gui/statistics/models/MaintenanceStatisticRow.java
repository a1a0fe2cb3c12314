/*
 * One summary row for maintenance data: event count, summed service count, and total price, all
 * read from an aggregated cursor row.
 */
package com.selletra.pro.gui.statistics.models;

import android.database.Cursor;

public class MaintenanceStatisticRow implements StatisticRow {

    private long countEvents;
    private long countTypes;
    private double totalPrice;

    public MaintenanceStatisticRow(Cursor c) {
        countEvents = c.getLong(c.getColumnIndexOrThrow("COUNT(*)"));
        countTypes = c.getLong(c.getColumnIndexOrThrow("maint_sum_ser_count"));
        totalPrice = c.getDouble(c.getColumnIndexOrThrow("maint_sum_price"));
    }

    @Override
    public String getFirstColumnTitle() {
        return String.valueOf(countEvents);
    }

    @Override
    public String getSecondColumnTitle() {
        return String.valueOf(countTypes);
    }

    @Override
    public String getThirdColumnTitle() {
        // Unlike the other row types, this uses String.valueOf, so 1500 shows as "1500.0".
        return String.valueOf(totalPrice);
    }

    @Override
    public int getPriority() {
        // Lowest of the three row priorities.
        return 1;
    }
}
