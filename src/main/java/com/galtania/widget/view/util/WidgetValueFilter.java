package com.galtania.widget.view.util;

/**
 * Turns an incoming widget value into the value to show.
 */
public interface WidgetValueFilter {
    double getValue(double value);
}
