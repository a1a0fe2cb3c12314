/*
 * Holds a bar widget's value bounds, height bounds and colour ranges. It is built through create()
 * and filled by setters; setValues also stores the span between the bounds, and setRanges sorts
 * the ranges by maximum value.
 */
package com.galtania.widget.view.util;

import com.galtania.widget.view.RangeItem;

import java.util.Collections;
import java.util.List;

public class BarIndicatorConfig implements IConfig {
    private float maxHeight;
    private float minHeight;
    private int maxValue;
    private int normalizedMaxValue;
    private int minValue;

    private List<RangeItem> ranges;

    private BarIndicatorConfig() {

    }

    public static BarIndicatorConfig create() {
        return new BarIndicatorConfig();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setValues(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Span of the value range, e.g. min 20 and max 120 give 100; int subtraction wraps for
        // extreme bounds.
        normalizedMaxValue = this.maxValue - this.minValue;
    }

    public int getNormalizedMaxValue() {
        return normalizedMaxValue;
    }

    @Override
    public void setRanges(List<RangeItem> ranges) {
        if (ranges != null && !ranges.isEmpty()) {
            // Sorts the caller's own list in place, so the caller sees the new order, and
            // getRangeItem can take the first match as the lowest band.
            Collections.sort(ranges);
        }
        this.ranges = ranges;
    }

    @Override
    public List<RangeItem> getRanges() {
        return ranges;
    }
}
