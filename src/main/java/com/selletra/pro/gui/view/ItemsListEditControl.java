/*
 * A vertical list of service record rows built from the record_item layout, each with its own
 * remove button. The rows themselves hold the data; updateData reads them back into
 * MaintenanceServiceItem objects in order. A running total of prices is added to as rows are added
 * and recomputed from that rebuilt list when a row is removed. An optional listener hears about
 * the first row added, the last row removed, each removed index and each new total.
 */
package com.selletra.pro.gui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.addrecord.MaintenanceServiceItem;
import com.selletra.pro.util.Logger;

import java.util.ArrayList;

public class ItemsListEditControl extends LinearLayout {
    /**
     * Rebuilt from the child rows on each updateData call, so it only matches the screen right
     * after that call.
     */
    ArrayList<MaintenanceServiceItem> list;
    ItemsListEditControlListener itemsListEditControlListener;
    /**
     * Adding a row increases this by the row's cost, and removing a row recomputes it from the
     * parsed rows.
     */
    private double totalPrice = 0d;

    public ItemsListEditControl(Context context) {
        super(context);
        initializeViews(context);
        itemsListEditControlListener = null;
    }

    public ItemsListEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
        itemsListEditControlListener = null;
    }

    public ItemsListEditControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
        itemsListEditControlListener = null;
    }

    private void initializeViews(Context context) {
        list = new ArrayList<>();
    }

    /**
     * Does nothing unless the context is an Activity, so no row, total change or callback happens
     * in any other context.
     */
    public void addNewRecord(String serviceName, Double cost, String odometer, String date, String desc) {
        if (getContext() instanceof Activity) {
            final RelativeLayout rl = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.record_item,
                    this, false);

            ((TextView) rl.findViewById(R.id.service_name)).setText(serviceName);
            ((TextView) rl.findViewById(R.id.price_value)).setText(String.valueOf(cost));
            ((TextView) rl.findViewById(R.id.service_odometer)).setText(odometer);
            ((TextView) rl.findViewById(R.id.service_time)).setText(date);
            // The description view is shown only for non-empty text; otherwise it keeps the
            // layout's own visibility.
            if (desc != null && !desc.isEmpty()) {
                ((TextView) rl.findViewById(R.id.service_description)).setText(desc);
                rl.findViewById(R.id.service_description).setVisibility(VISIBLE);
            }
            rl.findViewById(R.id.removeRecordButton).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getChildCount() > 0) {
                        // The index is taken before the row is removed, so the listener receives
                        // the row's former position.
                        int index = indexOfChild(rl);
                        Logger.error(getContext(), "TAAAAAAAAG", "removed index " + index);
                        removeView(rl);
                        if (itemsListEditControlListener != null) {
                            itemsListEditControlListener.onItemDeleted(index);
                        }
                    }
                    // Fires after the last row is removed, pairing with onFirstAdded below.
                    if (getChildCount() == 0 && itemsListEditControlListener != null)
                        itemsListEditControlListener.onFirstDeleted();
                    // The total is rebuilt from the remaining rows' displayed prices, not by
                    // subtracting, so it matches what the rows now show.
                    updateData();
                    totalPrice = getCurrentTotalPrice();
                    if (itemsListEditControlListener != null) {
                        itemsListEditControlListener.onTotalPriceChanged(totalPrice);
                    }
                }
            });
            addView(rl);
            // A child count of 1 right after addView means the list was empty before this row.
            if (getChildCount() == 1 && itemsListEditControlListener != null) {
                itemsListEditControlListener.onFirstAdded();
            }
            // The price is shown through String.valueOf, so 12.5 is displayed as "12.5" and parses
            // back to 12.5 in updateData.
            totalPrice += cost;
            if (itemsListEditControlListener != null) {
                itemsListEditControlListener.onTotalPriceChanged(totalPrice);
            }
        }
    }

    public void updateValuesOfRow(int index, String odometer, String date) {
        // An index outside the current rows gives null from getChildAt, so the call then does
        // nothing.
        RelativeLayout row = (RelativeLayout) getChildAt(index);
        if (row != null) {
            ((TextView) row.findViewById(R.id.service_odometer)).setText(odometer);
            ((TextView) row.findViewById(R.id.service_time)).setText(date);
        }
    }

    /**
     * Acts only on rows present at call time; rows added later still show their delete controls.
     */
    public void hideAllBtn() {
        int count = getChildCount();
        RelativeLayout row;
        for (int i = 0; i < count; i++) {
            row = (RelativeLayout) getChildAt(i);
            row.findViewById(R.id.delete_bt_layout).setVisibility(GONE);
        }
    }

    public ArrayList<MaintenanceServiceItem> getAllRecords() {
        updateData();
        return list;
    }

    /**
     * Reads every row in child order, so list positions match the indexes passed to onItemDeleted.
     */
    void updateData() {
        int count = getChildCount();

        RelativeLayout row;
        list.clear();
        for (int i = 0; i < count; i++) {
            row = (RelativeLayout) getChildAt(i);

            String rname = ((TextView) row.findViewById(R.id.service_name)).getText().toString();
            String rsprice = ((TextView) row.findViewById(R.id.price_value)).getText().toString();
            String desc = ((TextView) row.findViewById(R.id.service_description)).getText().toString();
            row.findViewById(R.id.service_name).getTag();

            // A row with both name and price empty is skipped, so list positions can then differ
            // from child indexes.
            if ((rname == null || rname.equals("")) && (rsprice == null || rsprice.equals("")))
                continue;

            double rprice;
            // An empty price counts as 0, and text that cannot be parsed as a number also becomes
            // 0.0 rather than failing.
            if (rsprice == null || rsprice.equals(""))
                rprice = 0d;
            else
                try {
                rprice = Double.parseDouble(rsprice);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    rprice = 0.0;
                }
            MaintenanceServiceItem maintenanceServiceItem = new MaintenanceServiceItem(rname, rprice, desc);

            list.add(maintenanceServiceItem);
        }
    }

    /**
     * Sums the prices in the list as last built by updateData, so that must run first for the
     * result to be current.
     */
    private double getCurrentTotalPrice() {
        double result = 0.0;
        for (MaintenanceServiceItem item : list) {
            result += item.getPrice();
        }
        return result;
    }

    public void setItemsListEditControlListener(ItemsListEditControlListener itemsListEditControlListener) {
        this.itemsListEditControlListener = itemsListEditControlListener;
    }

    public interface ItemsListEditControlListener {
        void onItemDeleted(int index);

        void onFirstAdded();

        void onFirstDeleted();

        void onTotalPriceChanged(double totalPrice);
    }
}
