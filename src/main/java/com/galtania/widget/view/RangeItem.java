/*
 * A colour band bounded above by maxValue. Items sort in ascending order of maxValue, and
 * getRangeItem picks the band for a value by scanning the list in order.
 */
package com.galtania.widget.view;

import com.galtania.widget.view.util.IConfig;

import java.io.Serializable;
import java.util.List;

public class RangeItem implements Comparable<RangeItem>, Serializable {
    private float maxValue;
    private int color;

    public RangeItem(float maxValue, int color) {
        this.maxValue = maxValue;
        this.color = color;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int compareTo(RangeItem another) {
        // Ascending by maxValue; equal maxima compare as equal.
        return Float.compare(this.getMaxValue(), another.getMaxValue());
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns the first item in list order whose maximum is at least the value, so the list must
     * be sorted. E.g. with (10, green) and (20, red), a value of 10 gives green, 15 gives red, and
     * 25 gives null. A null ranges list gives null.
     */
    public static RangeItem getRangeItem(IConfig config, double value) {
        List<RangeItem> ranges = config.getRanges();
        if (ranges != null) {
            for (RangeItem  item: ranges) {
                if (item.getMaxValue() >= value) {
                    return item;
                }
            }
        }
        return null;
    }
}
