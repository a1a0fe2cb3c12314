/*
 * Spinner adapter that shows each ExpensesCategory by its localized name rather than by the enum's
 * toString. getView builds the closed spinner row and getDropDownView builds the list rows. Both
 * inflate a framework layout when no view is recycled, find the text1 field, and set its text from
 * the category's string resource. The drop-down path caches the TextView in a ViewHolder stored as
 * the view's tag.
 */
package com.selletra.pro.gui.expenses.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selletra.pro.gui.expenses.ExpensesCategory;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<ExpensesCategory> {

    private Context context;
    private int mResource;
    /**
     * The constructor replaces this with android.R.id.text1, which both framework spinner layouts
     * contain.
     */
    private int mFieldId = 0;
    private int mDropDownResource;

    public CategoryAdapter(@NonNull Context context, @NonNull ArrayList<ExpensesCategory> categories) {
        super(context, android.R.layout.simple_spinner_item, categories);
        mFieldId = android.R.id.text1;
        mResource = android.R.layout.simple_spinner_item;
        mDropDownResource = android.R.layout.simple_spinner_dropdown_item;

        // Strings are resolved through the application context, while inflation uses getContext()
        // from the superclass.
        this.context = context.getApplicationContext();
    }

    @Override
    public void setDropDownViewResource(@LayoutRes int resource) {
        mDropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpensesCategory category = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(mResource, parent, false);
        }
        // Checked only after inflation, so a null item still inflates a row before the exception
        // is thrown.
        if (category == null) {
            throw new IllegalArgumentException("ExpensesCategory cannot be null");
        }
        TextView categoryName = (TextView) convertView.findViewById(mFieldId);
        categoryName.setText(context.getString(category.getResourceId()));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ExpensesCategory category = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(mDropDownResource, parent, false);

            viewHolder.categoryName = (TextView) convertView.findViewById(mFieldId);
            convertView.setTag(viewHolder);
        } else {
            // Recycled views are expected to carry the ViewHolder tag that was set when this
            // method inflated them.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (category == null) {
            throw new IllegalArgumentException("ExpensesCategory cannot be null");
        }
        viewHolder.categoryName.setText(context.getString(category.getResourceId()));
        return convertView;
    }

    private static class ViewHolder {
        TextView categoryName;
    }
}
