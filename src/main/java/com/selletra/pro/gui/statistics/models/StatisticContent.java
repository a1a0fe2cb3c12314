package com.selletra.pro.gui.statistics.models;

/**
 * A row of the statistic list: its type is the view type (0 chart, 1 general info, 2 file info)
 * and its index the position it is inserted at. The no-argument row is the chart at index 0.
 */
public class StatisticContent {

    private final int type;
    private final int index;

    public StatisticContent() {
        this(0, 0);
    }

    public StatisticContent(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
