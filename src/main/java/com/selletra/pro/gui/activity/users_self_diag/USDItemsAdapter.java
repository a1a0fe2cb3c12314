/*
 * The list of saved self-diagnosis items: each row shows the item's name, or its command when it
 * has none.
 */
package com.selletra.pro.gui.activity.users_self_diag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class USDItemsAdapter extends ArrayAdapter<USDItem> {

    public USDItemsAdapter(USDItemListActivity activity) {
        super(activity, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        USDItem item = getItem(position);
        if (item.name != null) {
            view.setText(item.name);
        } else if (item.getCommand() != null) {
            view.setText(item.getCommand().getId());
        }
        return view;
    }
}
