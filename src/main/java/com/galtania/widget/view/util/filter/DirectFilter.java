/*
 * Identity value filter: the value shown is the incoming value, so 42.5 stays 42.5.
 */
package com.galtania.widget.view.util.filter;

import com.galtania.widget.view.util.WidgetValueFilter;

/**
 * Passes every value through unchanged.
 */
public class DirectFilter implements WidgetValueFilter {
    @Override
    public double getValue(double value) {
        return value;
    }
}
