/*
 * Spinner adapter for PoiPojo places that reserves one row for a greyed-out title, placed first or
 * last depending on the mode held by ConvenientArrayAdapter. The closed view and the drop-down
 * rows both go through one private getView. It inflates the matching framework layout, then shows
 * either the title string or the place's display name. isEnabled applies the same position test,
 * so the title row cannot be picked.
 */
package com.selletra.pro.gui.expenses.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter for places which shows a disabled default title item
 * at the start or at the end of the list, depending on mode.
 *
 */
public class PlaceAdapterV2 extends ConvenientArrayAdapter<PoiPojo> {

    private final LayoutInflater inflater;
    private final int defaultTitleId;

    public PlaceAdapterV2(@NonNull Context context, int mode, PoiPojo defaultItem, int defaultTitleId) {
        this(context, new ArrayList<PoiPojo>(), mode, defaultItem, defaultTitleId);
    }

    public PlaceAdapterV2(@NonNull Context context, @NonNull List<PoiPojo> data, int mode, PoiPojo defaultItem, int defaultTitleId) {
        super(context, android.R.layout.simple_spinner_item, data, mode, defaultItem);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.inflater= LayoutInflater.from(context);
        this.defaultTitleId = defaultTitleId;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent, @LayoutRes int layoutId) {
        // For a non-title row, a null item leaves the text and enabled state of the view
        // untouched.
        PoiPojo item = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(android.R.id.text1);

        int mode = getMode();

        // With MODE_ADD_BOTTOM and five rows, row 4 shows the title; any other mode has no title row.
        if ((position == 0 && mode == MODE_ADD_TOP)
                || (position == (getCount() - 1) && mode == MODE_ADD_BOTTOM)) { // first or last item, depending on mode, is the default title
            title.setText(defaultTitleId);
            // Recycled views can carry this disabled state, so the branch below sets enabled back
            // to true whenever a place is shown.
            title.setEnabled(false);
        } else if (item != null) {
            title.setText(item.getNameForDisplay());
            title.setEnabled(true);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // With MODE_ADD_TOP and five rows, position 0 is disabled and 1 to 4 are enabled; this
        // must match the test in getView so the greyed row is also the one that cannot be
        // selected.
        int mode = getMode();

        return !((position == 0 && mode == MODE_ADD_TOP)
                || (position == (getCount() - 1) && mode == MODE_ADD_BOTTOM));
    }
}
