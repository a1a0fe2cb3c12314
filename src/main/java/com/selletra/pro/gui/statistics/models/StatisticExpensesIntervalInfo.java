/*
 * Pads a list of daily expense entries so that every day from the interval start to its end has an
 * entry; missing days get zero sums. Entries are keyed by exact time in a LinkedHashMap and then
 * sorted by time using StatisticChartEntry's ordering.
 */
package com.selletra.pro.gui.statistics.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatisticExpensesIntervalInfo {

    private List<StatisticExpenseDayInfo> daysInfo;

    public StatisticExpensesIntervalInfo(SearchInterval searchInterval, List<StatisticExpenseDayInfo> listDaysInfo) {
        // Filling map
        LinkedHashMap<Long, StatisticExpenseDayInfo> days = new LinkedHashMap<>();
        for (StatisticExpenseDayInfo dayInfo : listDaysInfo) {
            days.put(dayInfo.getTime(), dayInfo);
        }

        long dateTemp = searchInterval.getDateStart();
        long dateEnd = searchInterval.getDateEnd();

        // Fulfill day info
        while (dateTemp <= dateEnd) {
            StatisticExpenseDayInfo dayInfo = days.get(dateTemp);
            if (dayInfo == null) {
                dayInfo = new StatisticExpenseDayInfo(dateTemp);
                days.put(dateTemp, dayInfo);
            }
            dateTemp += TimeUnit.DAYS.toMillis(1);
        }
        // Fill fields from map
        daysInfo = new ArrayList<>(days.values());
        // Required because padded days were appended after the input days in the map's insertion
        // order.
        Collections.sort(daysInfo);
    }


    /**
     * Logs each day under the tag "DAYS".
     */
    public void printAllDays() {
        for (StatisticExpenseDayInfo statisticExpenseDayInfo : daysInfo) {
            Log.d("DAYS", statisticExpenseDayInfo.toString());
        }
    }

    public List<StatisticExpenseDayInfo> getDaysInfo() {
        return daysInfo;
    }
}
