/*
 * Lists commands with a checkbox each and tracks which are selected, with at most six at a time.
 * The constructor merges two lists and preselects the defined ones. getView binds each row's
 * checkbox to the selectedCmds map and updates that map and count on each click. getList reads the
 * selected ids back out.
 */
package com.selletra.pro.util.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.gui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectOBDCmdsAdapter extends ArrayAdapter<IDynamicBaseCMD> {

    protected static String tag = "util SelectOBDCmdsAdapter";
    protected Activity activity = null;
    protected int count = 0;
    protected static final int ITEM_TAG_DEFAULT = 0;
    protected static final int ITEM_TAG_PRESELECT = 1;
    /**
     * Selected commands keyed by id; a command with an id already present replaces the earlier
     * one, so the map holds one entry per id.
     */
    protected HashMap<String, IDynamicBaseCMD> selectedCmds = null;


    public SelectOBDCmdsAdapter(Activity activity, List<IDynamicBaseCMD> initItems, List<IDynamicBaseCMD> definedItems) {
        super(activity, R.layout.select_item_adapter_item);

        // Defined items go first so they head the list; init items are appended only when not
        // already present by equals, which keeps duplicate rows out.
        for (IDynamicBaseCMD item : definedItems)
            add(item);
        for (IDynamicBaseCMD item : initItems)
            if (definedItems.indexOf(item) < 0)
                add(item);

        selectedCmds = new HashMap<String, IDynamicBaseCMD>();
        if (definedItems != null) {
            for (IDynamicBaseCMD item : definedItems) {
                // Commands with id "0100" stay in the list but are not preselected.
                if (!item.getId().equals("0100"))
                    selectedCmds.put(item.getId(), item);
            }
        }
        // Preselected commands count toward the six, so four defined items leave room for two more
        // ticks.
        count = selectedCmds.size();
        this.activity = activity;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = convertView;
        if (root == null) {
            root = activity.getLayoutInflater().inflate(R.layout.select_item_adapter_item, parent, false);
        }
        IDynamicBaseCMD item = getItem(position);
        TextView cmdDescr = root.findViewById(R.id.item_title);
        cmdDescr.setText(item.getDesc());
        final CheckBox cmdCheck = root.findViewById(R.id.item_check);
        // Rows are recycled, so the tick is reset from the map on every bind instead of keeping
        // the previous item's state.
        cmdCheck.setChecked(selectedCmds.containsKey(item.getId()));

        cmdDescr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("cmdItem", getItem(position));
                if (OBDCardoctorApplication.isUncaughtException){
                    return;
                }
            }
        });
        cmdCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDynamicBaseCMD item = getItem(position);
                boolean isCheck = ((CheckBox) v).isChecked();
                if (isCheck) {
                    // count < 6 allows six selections: with six ticked, a seventh click unticks
                    // the box again and shows the alert instead of storing the command.
                    if (count < 6) {
                        selectedCmds.put(item.getId(), item);
                        count++;
                    } else {
                        cmdCheck.setChecked(false);
                        DialogHelper.buildAlertMessage(getContext().getString(R.string.only_six_command), getContext());
                    }
                } else {
                    selectedCmds.remove(item.getId());
                    count--;
                }
            }
        });

        return root;
    }

    public ArrayList<String> getList() {
        ArrayList<String> res = new ArrayList<String>();
        // Ids come back in HashMap iteration order, not in list order.
        for (String s : selectedCmds.keySet()) {
            res.add(selectedCmds.get(s).getId());
        }

        return res;
    }
}
