/*
 * Turns X axis values into short localized weekday names, using the shared interval helper's week
 * order.
 */
package com.selletra.pro.gui.statistics.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class WeekDaysAxisValueFormatter implements IAxisValueFormatter {

    private StatisticIntervalHelper intervalHelper;

    public WeekDaysAxisValueFormatter() {
        intervalHelper = StatisticIntervalHelper.getInstance();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Rounds to the nearest day position, for example 2.4 to 2; positions outside 0 to 7 give
        // an empty label.
        int index = Math.round(value);
        return intervalHelper.getDayShortName(index);
    }
}
