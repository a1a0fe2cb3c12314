package com.selletra.pro.util.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The list of acceleration test modes; each row shows the test's name.
 */
public class AccelerationSpeedModeAdapter extends ArrayAdapter<AccelerationTestItem> {

    public AccelerationSpeedModeAdapter(Context context, List<AccelerationTestItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
