/*
 * Generic version of the day padding: subclasses supply getDefault for days that have no entry.
 * The result is one entry per day from the interval start to its end, plus any input entries whose
 * times are not on those days, all sorted by x.
 */
package com.selletra.pro.gui.statistics.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class StatisticIntervalInfo<T extends StatisticChartEntry> {

    // One entry per day of the interval, sorted by date
    private List<T> daysInfo;

    /**
     * getDefault is called from this constructor, before subclass fields are assigned, so an
     * override must not rely on them.
     */
    protected StatisticIntervalInfo(SearchInterval searchInterval, List<T> listDaysInfo) {
        // Filling map
        LinkedHashMap<Long, T> days = new LinkedHashMap<>();
        for (T dayInfo : listDaysInfo) {
            days.put(dayInfo.getX(), dayInfo);
        }

        long dateTemp = searchInterval.getDateStart();
        long dateEnd = searchInterval.getDateEnd();

        // Fulfill day info
        while (dateTemp <= dateEnd) {
            T dayInfo = days.get(dateTemp);
            if (dayInfo == null) {
                dayInfo = getDefault(dateTemp);
                days.put(dateTemp, dayInfo);
            }
            dateTemp += TimeUnit.DAYS.toMillis(1);
        }
        // Fill fields from map
        daysInfo = new ArrayList<>(days.values());
        Collections.sort(daysInfo);
    }

    /**
     * Must return an entry whose getX() equals time; otherwise padding would not line up with the
     * lookup key.
     */
    public abstract T getDefault(long time);

    public void printAllDays() {
        for (T statisticDayInfo : daysInfo) {
            Log.d("DAYST", statisticDayInfo.toString());
        }
    }

    public List<T> getDaysInfo() {
        return daysInfo;
    }
}
