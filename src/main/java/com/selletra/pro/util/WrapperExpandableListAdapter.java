/*
 * Passes every BaseExpandableListAdapter method on to the adapter given in the constructor and
 * returns its result unchanged. The wrapped adapter keeps the data and builds the views, while the
 * wrapper is the object handed to the list. Observers are registered on the wrapped adapter, so
 * the wrapper's own observer list stays empty. Changes must therefore be announced with
 * notifyDataSetChanged on the wrapped adapter, not on the wrapper.
 */
package com.selletra.pro.util;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands every call on to the wrapped adapter, data set observers included, so that
 * notifyDataSetChanged on the wrapped adapter reaches the list.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Fixed for the wrapper's whole lifetime; every call goes straight to it.
     */
    private final BaseExpandableListAdapter wrappedAdapter;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
        this.wrappedAdapter = adapter;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list's observer joins the wrapped adapter's observable, so that adapter's
        // notifications reach the list directly.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Must go to the same adapter as registration: the wrapper's own observable never held the
        // observer and would throw IllegalStateException on removing it.
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids and ids come from the wrapped adapter, so the list sees exactly the ids it
        // would see using that adapter directly.
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The list's recycled convertView is passed through as it is, so the wrapped adapter
        // decides whether to reuse it.
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expand and collapse notices reach the wrapped adapter, so whatever it does on them still
        // happens.
        wrappedAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        wrappedAdapter.onGroupCollapsed(groupPosition);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Combined ids are delegated too, so group and child ids packed by the wrapped adapter
        // stay the same.
        return wrappedAdapter.getCombinedGroupId(groupId);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return wrappedAdapter.getCombinedChildId(groupId, childId);
    }

    @Override
    public int getGroupTypeCount() {
        // View type counts and types are delegated, so the list recycles rows by the wrapped
        // adapter's types. A convertView given to getGroupView or getChildView is then of the type
        // that adapter expects.
        return wrappedAdapter.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return wrappedAdapter.getGroupType(groupPosition);
    }

    @Override
    public int getChildTypeCount() {
        return wrappedAdapter.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildType(groupPosition, childPosition);
    }
}
