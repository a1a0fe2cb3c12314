package com.selletra.pro.util;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A chart line whose y values are normalized by its Multiplier onto 0..100, so that lines of very
 * different ranges share one axis; getMultiplier().restore() gives the real value back. The
 * entries passed in are changed in place. Listed by its label, and identified by the command id.
 */
public class MyLineDataSet extends LineDataSet {
    private final Multiplier multiplier;
    private String id;

    public MyLineDataSet(List<Entry> yVals, String label, Multiplier multiplier) {
        super(normalize(yVals, multiplier), label);
        this.multiplier = multiplier;
    }

    private static List<Entry> normalize(List<Entry> entries, Multiplier multiplier) {
        for (Entry entry : entries) {
            entry.setY(multiplier.normalize(entry.getY()));
        }
        return entries;
    }

    public Multiplier getMultiplier() {
        return multiplier;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
