/*
 * Callback interface with a single method that signals a date changed, without passing the new
 * value.
 */
package com.selletra.pro.gui.activity.expenses;

public interface OnDateChangedListener {
    void onDateChanged();
}
