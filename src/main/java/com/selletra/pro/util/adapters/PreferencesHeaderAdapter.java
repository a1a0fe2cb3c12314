/*
 * ArrayAdapter of PreferenceActivity headers that fills Android's two-line list row itself,
 * reusing the row the list passes in or inflating a new one. Title, icon and summary are all set
 * on every call, so a recycled row carries nothing over from the header it showed before.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Settings header list: each row shows the header's icon and title, and its summary below when it
 * has one. SettingsActivity casts it to ArrayAdapter to refresh it.
 */
public class PreferencesHeaderAdapter extends ArrayAdapter<Header> {
    private final LayoutInflater inflater;

    public PreferencesHeaderAdapter(Context context, List<Header> objects) {
        // Resource 0 is passed because getView never calls ArrayAdapter's own row inflation.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Header header = getItem(position);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView summary = (TextView) view.findViewById(android.R.id.text2);

        title.setText(header.getTitle(getContext().getResources()));
        // An iconRes of 0 leaves the row without an icon; otherwise the icon is drawn at its own
        // size left of the title.
        title.setCompoundDrawablesWithIntrinsicBounds(header.iconRes, 0, 0, 0);
        CharSequence summaryText = header.getSummary(getContext().getResources());
        summary.setText(summaryText);
        // Visibility is set both ways, because a reused row may have been hidden for an earlier
        // header that had no summary.
        summary.setVisibility(TextUtils.isEmpty(summaryText) ? View.GONE : View.VISIBLE);
        return view;
    }
}
