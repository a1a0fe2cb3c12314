/*
 * Lists the five widget styles, each with the text used in settings files and a string resource id
 * for display.
 */
package com.selletra.pro.util.adapters;

import com.selletra.pro.R;

public enum WidgetType {
    SPEEDOMETER_FULL("Circle", R.string.circle),
    SPEEDOMETER_HALF("Half Circle", R.string.half_circle),
    SPEEDOMETER_QUARTER("Quarter Circle",  R.string.quarter_circle),
    BAR_INDICATOR("Bar Indicator", R.string.bar_indicator),
    LED_INDICATOR("LED Indicator", R.string.led_indicator);

    private String value;
    private int id;

    WidgetType(String value, int id) {
        this.value = value;
        this.id = id;
    }

    /**
     * Exact, case-sensitive match on the text that toString returns, so getByValue(t.toString())
     * gives back t; unknown text gives null.
     */
    public static WidgetType getByValue(String value){
        for (WidgetType t: WidgetType.values()) {
            if(value.equals(t.value)){
                return t;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
