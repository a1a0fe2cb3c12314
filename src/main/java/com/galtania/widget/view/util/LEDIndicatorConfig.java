/*
 * Holds the settings of one LED readout. It can only be made through create(), because the
 * constructor is private, and is then filled by setters. Fields keep Java defaults (0 and null)
 * until set. setRanges sorts the list it is given before storing it, so anyone reading getRanges
 * sees the ranges in ascending order.
 */
package com.galtania.widget.view.util;

import android.graphics.Color;

import com.galtania.widget.view.RangeItem;

import java.util.Collections;
import java.util.List;

/**
 * LED readout settings built through create(): digit size, colour, number of digits and the colour
 * ranges.
 */
public class LEDIndicatorConfig implements IConfig {
    private int size;
    private int color;
    private int maxLength;

    private List<RangeItem> ranges;

    private LEDIndicatorConfig() {

    }

    public static LEDIndicatorConfig create() {
        return new LEDIndicatorConfig();
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int alpha, int red, int green, int blue) {
        // Color.argb packs the four 0–255 channels into one int; for example (255, 255, 0, 0)
        // gives opaque red, 0xFFFF0000.
        this.color = Color.argb(alpha, red, green, blue);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void setRanges(List<RangeItem> ranges) {
        if (ranges != null && !ranges.isEmpty()) {
            // Sorted ascending, which RangeItem.getRangeItem relies on.
            Collections.sort(ranges);
        }
        // The caller's list object itself is stored, sorted in place, so later changes the caller
        // makes to it show through getRanges.
        this.ranges = ranges;
    }

    @Override
    public List<RangeItem> getRanges() {
        return ranges;
    }
}
