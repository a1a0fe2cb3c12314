/*
 * Adapter for an auto-complete dropdown that keeps a full item list and shows a sorted, filtered
 * subset. setData replaces the full list, and the Filter from getFilter builds the subset in
 * performFiltering and copies it into the shown list in publishResults. An item stays in the
 * subset only if it suits the typed text and passes the optional Distinguisher. The full list is
 * synchronized and is copied before matching, so setData can run while a filter pass is in
 * progress.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AutoCompleteAdapter<T extends Suitable> extends BaseAdapter implements Filterable {

    private final Context mContext;
    /**
     * Holds only what the dropdown shows and is written only in publishResults; getCount, getItem
     * and getView all read it.
     */
    private final List<T> filterResults = new ArrayList<>();
    /**
     * Synchronized because it is read during filtering as well as replaced by setData.
     */
    private final List<T> data = Collections.synchronizedList(new ArrayList<T>());
    private @Nullable Distinguisher<T> distinguisher;
    /**
     * Orders matches by plain String comparison of text(), which is case-sensitive, so "Zeta"
     * sorts before "alpha".
     */
    Comparator<T> comparator = new Comparator<T>() {
        @Override
        public int compare(T o1, T o2) {
            return o1.text().compareTo(o2.text());
        }
    };

    /**
     * Optional extra test: an item that suits the text is still dropped when this returns false.
     */
    public interface Distinguisher<T>{
        boolean fits(T data);
    }

    public AutoCompleteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return filterResults.size();
    }

    @Override
    public T getItem(int i) {
        return filterResults.get(i);
    }

    /**
     * A null list clears the data. The shown results stay as they were until the next filter pass,
     * because no filtering runs here.
     */
    public void setData(@Nullable List<T> data){
        synchronized (this.data) {
            this.data.clear();
            if(data != null) {
                this.data.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the results change.
        return i;
    }

    public void setDistinguisher(@Nullable Distinguisher<T> distinguisher) {
        this.distinguisher = distinguisher;
    }

    /**
     * Returns the live synchronized list rather than a copy.
     */
    public List<T> getData(){
        return data;
    }

    public List<T> getFilterResults() {
        return filterResults;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new single-line dropdown row is inflated only when
            // none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            // get item for selected view
            T item = getItem(position);
            ((TextView) convertView).setText(item.text());
            return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, which publishResults turns
                // into an empty dropdown.
                if (constraint != null) {
                    final List<T> filterData = filterData(constraint.toString());
                    filterResults.values = filterData;
                    filterResults.count = filterData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filterResults.clear();
                if (results != null && results.values != null) {
                    // The cast is unchecked; values is always a List<T> built by filterData.
                    filterResults.addAll((List) results.values);
                }
                notifyDataSetChanged();
            }
        };
    }

    private List<T> filterData(String text){
        final List<T> filterData = new ArrayList<>();
        final List<T> snapshot;
        synchronized (this.data) {
            // Copying under the lock means the lock is not held while suits and fits run on every
            // item.
            snapshot = new ArrayList<>(this.data);
        }
        for(T data : snapshot) {
            if(data.suits(text)) {
                if(distinguisher != null && !distinguisher.fits(data))continue;

                filterData.add(data);
            }
        }
        // Matches are sorted after filtering, so the dropdown order depends only on the comparator
        // and not on the order of the data.
        Collections.sort(filterData, comparator);
        return filterData;
    }
}
