/*
 * Builds a plain text list of widgets: two fixed entries, then one entry for each widget settings
 * file whose command is found. updateList clears and refills the adapter, so it can be called
 * again to refresh it.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.FileManager;
import com.google.gson.Gson;

import java.io.File;

public class TestListAdapter extends ArrayAdapter<WidgetItem> {

    private Context context;

    public TestListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        this.context = context;

        updateList(context);

    }

    public void updateList(Context context) {
        try {
            clear();
            add(new WidgetItem(context.getString(R.string.title_activity_acceleration)));
            add(new WidgetItem(this.getContext().getResources().getString(R.string.economy)));

            Gson gson = new Gson();
            File[] settingsFiles = FileManager.getWidgetsSettingsFiles(context);

            WidgetItem item = null;

            // A failing settings file is skipped; the loop goes on with the remaining files.
            for (File settingsFile : settingsFiles) {
                try {
                    item = new WidgetItem(settingsFile, gson);
                    // Items whose command lookup failed or found nothing are left out of the list.
                    if (item.exists()) {
                        add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // An error outside the per-file loop keeps whatever entries were added before it.
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 has a TextView as its root, which makes the cast hold; the row's tag
        // carries the WidgetItem so click code can read it from the view.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setTag(getItem(position));
        return tv;
    }
}
