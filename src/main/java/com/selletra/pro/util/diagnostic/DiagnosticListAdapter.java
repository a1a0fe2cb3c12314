/*
 * Fills a plain one-line list with a fixed set of entries as soon as it is constructed.
 */
package com.selletra.pro.util.diagnostic;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selletra.pro.R;

public class DiagnosticListAdapter extends ArrayAdapter<String> {
    public DiagnosticListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        loadData(context);
    }

    /**
     * The first entry comes from a string resource and the rest are literal strings, added in this
     * order.
     */
    void loadData(Context context) {
        // the list entries are hard coded here
        add(context.getString(R.string.diagnostic_trouble_codes));
        add("05");
        add("06");
        add("08");

    }

}
