/*
 * Builds two chart series, consumption and distance, with one point for every day from the
 * interval start to its end. Days missing from the input get zero entries, or random ones in mock
 * mode. Each series is then summed over y and sorted. The day entries pass through a LinkedHashMap
 * keyed by time, so input rows win over padding and duplicate times collapse to one entry.
 */
package com.selletra.pro.gui.statistics.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class StatisticEconomyIntervalInfo {
    private final long startDate;

    private final double mTotalDistance;
    private final double mTotalConsumption;

    private final List<SimpleChartPoint> mListConsumption;
    private final List<SimpleChartPoint> mListDistance;

    /**
     * When srcMock is true, the constructor blocks the calling thread for 2000 ms and gives padded
     * days random values between 0 and 1.
     */
    public StatisticEconomyIntervalInfo(SearchInterval searchInterval, List<StatisticEconomyDayInfo> listDaysInfo, boolean srcMock) {
        if (srcMock) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Random random = new Random();
        mListConsumption = new ArrayList<>();
        mListDistance = new ArrayList<>();
        startDate = searchInterval.getDateStart();
        // Restore time from interval
        long dateTemp = searchInterval.getDateStart();
        long dateEnd = searchInterval.getDateEnd();
        // Filling map
        LinkedHashMap<Long, StatisticEconomyDayInfo> days = new LinkedHashMap<>();
        for (StatisticEconomyDayInfo dayInfo : listDaysInfo) {
            // When two entries share a time, the later one replaces the earlier.
            days.put(dayInfo.getTime(), dayInfo);
        }
        // Check days that don't have info statistic
        // If not set default values
        while (dateTemp <= dateEnd) {
            StatisticEconomyDayInfo dayInfo = days.get(dateTemp);
            if (dayInfo == null) {
                dayInfo = new StatisticEconomyDayInfo(dateTemp);
                if (srcMock) {
                    dayInfo.setTotalDistance(random.nextDouble());
                    dayInfo.setTotalMAF(random.nextDouble());
                }
                days.put(dateTemp, dayInfo);
            }
            dateTemp += TimeUnit.DAYS.toMillis(1);
        }
        // Filling data into list
        for (StatisticEconomyDayInfo dayInfo : days.values()) {
            // Every map entry becomes a point, including input rows whose times fall outside the
            // padded days.
            mListConsumption.add(new SimpleChartPoint(dayInfo.getTime(), (float) dayInfo.getConsumption()));
            mListDistance.add(new SimpleChartPoint(dayInfo.getTime(), (float) dayInfo.getTotalDistDisplay()));
        }
        // Make calc sum by axis y
        mTotalConsumption = getSumY(mListConsumption);
        mTotalDistance = getSumY(mListDistance);
        // Sort by date asc
        Collections.sort(mListConsumption);
        Collections.sort(mListDistance);
    }

    public long getStartDate() {
        return startDate;
    }

    public double getTotalDistancePerInterval() {
        return mTotalDistance;
    }

    public double getTotalConsumptionPerInterval() {
        return mTotalConsumption;
    }

    public List<SimpleChartPoint> getConsumptionData() {
        return mListConsumption;
    }

    public List<SimpleChartPoint> getDistanceData() {
        return mListDistance;
    }

    /**
     * An empty list gives 0.
     */
    private double getSumY(List<SimpleChartPoint> mListValues) {
        double sum = 0;
        for (SimpleChartPoint point : mListValues) {
            sum += point.getY();
        }
        return sum;
    }
}
