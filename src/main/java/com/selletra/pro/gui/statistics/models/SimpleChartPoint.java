package com.selletra.pro.gui.statistics.models;

/**
 * One chart point: x is a time in ms, y its value.
 */
public class SimpleChartPoint extends StatisticChartEntry {

    private final long x;
    private final float y;

    public SimpleChartPoint(long x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public long getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }
}
