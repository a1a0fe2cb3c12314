/*
 * Backs an Android ExpandableListView with string group headers, each holding labels that are
 * paired by position with a parallel list of values. Callers build it with addParent, then
 * addChildren and setChildValue using that group's index. getChild and getChildView join the label
 * and value at the same index with a space. Row views are inflated from layouts on first use and
 * reused through convertView after that.
 */
package com.selletra.pro.util.diagnostic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.util.Logger;

import java.util.ArrayList;

public class TroubleCodesExpandableListAdapter extends BaseExpandableListAdapter {
    private final String tag = "util TroubleCodesListAdapter";

    ArrayList<Base> cmds = null;
    /**
     * groups, children and children_value share indices: entry i of each belongs to group i, and
     * addParent keeps the three lists the same length.
     */
    ArrayList<String> groups = new ArrayList<String>();
    ArrayList<ArrayList<String>> children = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> children_value = new ArrayList<ArrayList<String>>();

    public TroubleCodesExpandableListAdapter() {
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For example, label "x" and value "y" at the same group and child index give "x y".
        return children.get(groupPosition).get(childPosition) + " " + children_value.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Inflation happens only when the list supplies no recycled view; a recycled view just has
        // its text overwritten below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_child_view, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.textChild);

        // If a group has fewer values than labels, get throws here; the error is logged and the
        // row keeps the text it was inflated or recycled with.
        try {
            tv.setText(children.get(groupPosition).get(childPosition) + " " + children_value.get(groupPosition).get(childPosition));
        } catch (Exception ex) {
            Logger.error(parent.getContext(), tag, "ExpandableListAdapter children array size error " + ex.getMessage(), ex);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group index past the end reports zero children instead of throwing.
        return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null only when there are no groups; once groups exist, an index past the end
        // still throws from get.
        return groups.size() > 0 ? groups.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.expandable_group_view, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.textGroup);
        tv.setText(group);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void clearList() {
        // Fresh empty lists replace the old ones, so getGroupCount is 0 until addParent runs
        // again.
        groups = new ArrayList<String>();
        children = new ArrayList<ArrayList<String>>();
        children_value = new ArrayList<ArrayList<String>>();
    }

    /**
     * Empty label and value lists are added with each group so that index i addresses all three
     * lists.
     */
    public void addParent(String txt) {
        groups.add(txt);
        children.add(new ArrayList<String>());
        children_value.add(new ArrayList<String>());
    }

    public void addChildren(String txt, int groupPosition) {
        // A group index that does not exist yet is ignored and the label is dropped.
        if (children.size() > groupPosition)
            children.get(groupPosition).add(txt);
    }

    public void setChildValue(String txt, int groupPosition) {
        // Values are appended in call order, so the nth value for a group pairs with its nth
        // label. The group must already exist, because this path has no index check.
        children_value.get(groupPosition).add(txt);
    }
}
