/*
 * Base for chart points with a time on x and a value on y, ordered by x ascending.
 */
package com.selletra.pro.gui.statistics.models;

import android.support.annotation.NonNull;

public abstract class StatisticChartEntry implements Comparable<StatisticChartEntry> {

    public abstract long getX();

    public abstract float getY();

    @Override
    public int compareTo(@NonNull StatisticChartEntry o) {
        // Compares explicitly instead of subtracting, so large long times cannot overflow the int
        // result.
        return getX() < o.getX() ? -1 : (getX() > o.getX() ? 1 : 0);
    }
}
