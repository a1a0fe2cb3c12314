package com.selletra.pro.util.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selletra.pro.command.IDynamicBaseCMD;

import java.util.ArrayList;

/**
 * The commands chosen for a combined widget, one row each with the command's description, in
 * the order given.
 */
public class SelectedOBDCmdsAdapter extends ArrayAdapter<IDynamicBaseCMD> {

    public SelectedOBDCmdsAdapter(Context context, ArrayList<IDynamicBaseCMD> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDesc());
        return view;
    }
}
