/*
 * Spinner adapter over Journal.FileType values. Depending on the mode held by
 * ConvenientArrayAdapter, one slot at the start or the end shows a default label from a string
 * resource. The closed view and the drop-down view share one private getView and differ only in
 * the layout they inflate. Every other position shows the item's own string resource.
 */
package com.selletra.pro.gui.statistics.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.service.Journal;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class StatisticsTypeAdapter extends ConvenientArrayAdapter<Journal.FileType> {
    private final LayoutInflater inflater;
    private final int defaultTitleId;

    public StatisticsTypeAdapter(@NonNull Context context, int mode, Journal.FileType def,
                                 @StringRes int defaultTitleId) {
        this(context, new ArrayList<Journal.FileType>(), mode, def, defaultTitleId);
    }

    public StatisticsTypeAdapter(@NonNull Context context,
                                 @NonNull List<Journal.FileType> data, int mode, Journal.FileType defaultItem,
                                 @StringRes int defaultTitleId) {
        // The mode and default item go to ConvenientArrayAdapter, which decides the count and the
        // item at each position.
        super(context, android.R.layout.simple_spinner_item, data, mode, defaultItem);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.inflater = LayoutInflater.from(context);
        this.defaultTitleId = defaultTitleId;
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent,
                android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {
        // Uses the drop-down layout, so the open list rows differ from the closed spinner view.
        return getView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent,
                         @LayoutRes int layoutId) {
        // Fetched before the default-slot check. A null item outside the default slot leaves the
        // recycled text unchanged.
        Journal.FileType item = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }

        // Both platform spinner layouts provide text1.
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);

        // Both modes are checked against getCount, so the default slot moves with the adapter's
        // size.
        int mode = getMode();

        // MODE_ADD_TOP puts the default entry first, MODE_ADD_BOTTOM puts it last
        if ((position == 0 && mode == MODE_ADD_TOP) ||
                (position == getCount() - 1 && mode == MODE_ADD_BOTTOM)) {
            // With MODE_ADD_TOP and four entries, position 0 shows the default title; with MODE_ADD_BOTTOM,
            // position 3 does. Any other mode never shows it.
            title.setText(defaultTitleId);
        } else if (item != null) {
            // getStrID is passed as a string resource id.
            title.setText(item.getStrID());
        }

        return convertView;
    }
}
