/*
 * Adapts a list of expense types for an Android spinner, showing each item's name in a stock
 * single-line layout. getView builds the closed spinner view from a fixed layout. getDropDownView
 * builds the popup rows from a layout that can be changed, recycling rows through a holder. With
 * the hint flag set, the item at position 0 is drawn grey in the popup and reported as disabled,
 * so it cannot be picked. getTypePositionById maps a stored type id back to a spinner position.
 */
package com.selletra.pro.addrecord.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selletra.pro.db.pojo.ExpensesTypePOJO;

import java.util.ArrayList;

public class TypeAdapter<T extends ExpensesTypePOJO> extends ArrayAdapter<T> {

    /**
     * Id of the TextView inside both layouts that receives the item name; the constructor sets it
     * to the stock text1 id.
     */
    private int mFieldId = 0;
    private int mDropDownResource;
    private int mResource;
    private boolean isHintEnable;
    /**
     * Text colour of the first inflated drop-down row, kept so that recycled rows that were greyed
     * as the hint can be restored to the normal colour.
     */
    private ColorStateList defaultTextColor;

    public TypeAdapter(@NonNull Context context, @NonNull ArrayList<T> objects, boolean isHintEnable) {
        super(context, android.R.layout.simple_spinner_item, objects);
        mDropDownResource = mResource = android.R.layout.simple_spinner_item;
        mFieldId = android.R.id.text1;
        this.isHintEnable = isHintEnable;
    }

    @Override
    public void setDropDownViewResource(@LayoutRes int resource) {
        this.mDropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView text;
        // A null item makes both view methods throw, after the row has already been inflated.
        T type = getItem(position);

        view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        if (type == null) {
            throw new IllegalArgumentException("ExpensesTypePOJO cannot be null");
        } else {
            text = view.findViewById(mFieldId);
            text.setText(type.getName());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        ViewHolder viewholder;
        T type = getItem(position);
        if (convertView == null) {
            viewholder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(mDropDownResource, parent, false);
            viewholder.typeName = convertView.findViewById(mFieldId);
            // Captured before any colour is set, so it holds the layout's own colour.
            defaultTextColor = viewholder.typeName.getTextColors();
            view = convertView;
            view.setTag(viewholder);
        } else {
            view = convertView;
            viewholder = (ViewHolder) view.getTag();
        }
        if (type == null) {
            throw new IllegalArgumentException("ExpensesTypePOJO cannot be null");
        }
        // the first entry acts as a hint and is shown greyed out
        if (isHintEnable && position == 0) {
            viewholder.typeName.setTextColor(Color.GRAY);
        } else {
            viewholder.typeName.setTextColor(defaultTextColor);
        }
        viewholder.typeName.setText(type.getName());
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHintEnable || position != 0;
    }

    /**
     * Linear scan that returns the position of the first item whose type id equals id, or -1 if
     * there is none, for example when the list is empty.
     */
    public int getTypePositionById(long id) {
        for (int i = 0; i < getCount(); i++) {
            T temp = getItem(i);
            if (temp != null && temp.getTypeId() == id) {
                // getPosition looks the item up by equals in the backing list, so it returns the
                // index of the first equal item.
                return getPosition(temp);
            }
        }
        return -1;
    }

    private static class ViewHolder {
        TextView typeName;
    }
}
