/*
 * Array adapter in add-at-bottom mode whose last row, normally the appended default item, is drawn
 * with a centered widget layout, while every other row uses the layout given to the constructor.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.R;

import java.util.ArrayList;
import java.util.List;

public class AddConvenientAdapter<T> extends ConvenientArrayAdapter<T> {
    @LayoutRes
    private int resId;

    public AddConvenientAdapter(@NonNull Context context, @LayoutRes int resId, @NonNull T defaultItem) {
        this(context, resId, new ArrayList<T>(), defaultItem);
    }

    public AddConvenientAdapter(@NonNull Context context, @LayoutRes int resId, @NonNull List<T> data,
                                @NonNull T defaultItem) {
        super(context, resId, data, MODE_ADD_BOTTOM, defaultItem);
        this.resId=resId;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        TextView textView;
        // The last row gets the widget style whatever item sits there, including a caller's item
        // when the default was already in the list and so was not appended.
        if (position < getCount() -1){
            // A new view is inflated on each call and convertView is not reused; both layouts must
            // have a TextView as their root view for the cast.
            textView = (TextView) inflater.inflate(resId, parent, false);
        } else {
            textView = (TextView) inflater.inflate(R.layout.item_widget, parent, false);
            textView.setGravity(Gravity.CENTER);
        }

        textView.setText(getData().get(position).toString());
        return textView;
    }
}
