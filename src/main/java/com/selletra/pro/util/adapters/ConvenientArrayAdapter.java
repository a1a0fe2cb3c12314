/*
 * Array adapter that can keep one default item, such as an "add" entry, at the top or bottom of
 * its list. The list given to the constructor is the one ArrayAdapter shows, and it is edited in
 * place, so the caller's list gains the default item too. Every change to the data calls
 * handleMode to put the default item back when it is missing, and getClearData returns the rows
 * without it.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ConvenientArrayAdapter<T> extends ArrayAdapter<T> {
    public static final int MODE_ADD_TOP = 1;
    public static final int MODE_ADD_BOTTOM = 2;
    public static final int MODE_NO_ADD = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_ADD_TOP, MODE_ADD_BOTTOM, MODE_NO_ADD})
    public @interface Mode {
    }

    private final List<T> data;
    /**
     * Null turns off all default-item handling.
     */
    private  @Nullable
    T defaultItem;
    private @Mode
    int mode;

    public ConvenientArrayAdapter(@NonNull Context context, @LayoutRes int resource) {
        this(context, resource, new ArrayList<T>(), MODE_NO_ADD, null);
    }

    public ConvenientArrayAdapter(@NonNull Context context, @LayoutRes int resource, @Mode int mode,
                                  @Nullable T defaultItem) {
        this(context, resource, new ArrayList<T>(), mode, defaultItem);
    }

    public ConvenientArrayAdapter(@NonNull Context context, @LayoutRes int resource,
                                  @NonNull List<T> data, @Mode int mode, @Nullable T defaultItem) {
        super(context, resource, data);
        this.data = data;
        this.mode = mode;
        this.defaultItem = defaultItem;
        handleMode(mode);
    }

    public void setData(@Nullable List<T> data) {
        this.data.clear();
        if (data != null)
            this.data.addAll(data);
        handleMode(mode);
        notifyDataSetChanged();
    }

    private void handleMode(@Mode int mode) {
        if (defaultItem == null)
            return;
        boolean hasDefaultItem = false;
        for (T t : getData()) {
            // If an equal item is already present, it becomes the default instance, so no
            // duplicate is added and later removals and set() match it.
            if (t.equals(defaultItem)) {
                hasDefaultItem = true;
                defaultItem = t;
                break;
            }
        }
        if (hasDefaultItem)
            return;

        // MODE_NO_ADD adds nothing here.
        if (mode == MODE_ADD_TOP)
            this.data.add(0, defaultItem);
        else if (mode == MODE_ADD_BOTTOM)
            this.data.add(defaultItem);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public void add(@Nullable T object) {
        if (object == null)
            return;
        // Removing and re-adding the default keeps it last in bottom mode: [A, +] plus B gives [A,
        // B], then [A, B, +]. In top mode, [+, A] becomes [+, A, B].
        data.remove(defaultItem);
        data.add(object);
        handleMode(mode);
        notifyDataSetChanged();
    }

    public void set(int position, T object) {
        T prevObject = this.data.get(position);
        this.data.set(position, object);
        // When the default row is replaced, the new object becomes the default, so getClearData
        // leaves it out.
        if (prevObject.equals(defaultItem))
            defaultItem = object;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    public List<T> getData() {
        // Returns the live list with the default item included; changes made through it skip
        // handleMode and the change notification.
        return data;
    }

    public List<T> getClearData() {
        List<T> result = new ArrayList<>(data);
        if (mode != MODE_NO_ADD && defaultItem != null)
            result.remove(defaultItem);
        return result;
    }
}
