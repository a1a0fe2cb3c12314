/*
 * Implements the MPAndroidChart selection callback with empty bodies, so selecting or clearing a
 * chart value does nothing here.
 */
package com.selletra.pro.listeners;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class MyChartValueSelectedListener implements OnChartValueSelectedListener {
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
