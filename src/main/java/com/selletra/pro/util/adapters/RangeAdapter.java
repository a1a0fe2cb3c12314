/*
 * Edits a sorted list of color ranges in a ListView: one row per RangeItem showing its color and
 * max value with a remove button, then one extra row for adding. Tapping any row opens an
 * EditRangeDialog for that item and position, with a null item for the add row. The dialog reports
 * back through onDialogConfirm, which edits or appends, re-sorts and notifies.
 * notifyDataSetChanged also hands the current list to an optional RangeDialogListener.
 */
package com.selletra.pro.util.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.EditRangeDialog;
import com.galtania.widget.view.RangeItem;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RangeAdapter extends BaseAdapter implements EditRangeDialog.EditRangeDialogListener {
    private final LayoutInflater layoutInflater;
    private List<RangeItem> items;
    private Context context;

    @Nullable
    private EditRangeDialog editRangeDialog;
    @Nullable
    private RangeDialogListener dialogListener;

    /**
     * Sorts the caller's list in place and keeps using it, so edits and removals here change that
     * same list. The click listener is installed on the given ListView, which should therefore be
     * the list this adapter is set on.
     */
    public RangeAdapter(@NonNull List<RangeItem> items, Context context, ListView listView) {
        this.items = items;
        this.context = context;
        Collections.sort(this.items);
        this.layoutInflater = LayoutInflater.from(context);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RangeAdapter.this.showEditRangeDialog(RangeAdapter.this.getItem(position), position);
            }
        });
        listView.setItemsCanFocus(true);
    }

    @Override
    public int getCount() {
        // One more than the items, for the trailing add row.
        return items.size() + 1;
    }

    @Nullable
    @Override
    public RangeItem getItem(int position) {
        // The only position at or past the end is the add row, which returns null; getView and the
        // click handler use that null to tell it apart.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final RangeItem item = getItem(position);
        return item != null ? createRangeItem(position, parent, item) : createAddItem(parent);
    }

    @NonNull
    private View createAddItem(ViewGroup parent) {
        return layoutInflater.inflate(R.layout.list_item_range_add, parent, false);
    }

    @NonNull
    private View createRangeItem(final int position, ViewGroup parent, RangeItem item) {
        // A fresh view is inflated on every call, so the remove listener always captures the
        // position from the latest bind.
        final View view = layoutInflater.inflate(R.layout.list_item_range, parent, false);
        final TextView maxValueText = (TextView) view.findViewById(R.id.textMaxValue);
        final View colorPickView = view.findViewById(R.id.colorPickView);
        final View buttonRemove = view.findViewById(R.id.buttonRemove);

        colorPickView.setBackgroundColor(item.getColor());
        maxValueText.setText(formatValue(item.getMaxValue()));
        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time; notifyDataSetChanged then
                // redraws, so every listener gets its new position.
                RangeAdapter.this.items.remove(position);
                RangeAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Only the latest dialog is kept, so that onDestroy can dismiss it.
     */
    private void showEditRangeDialog(@Nullable RangeItem item, int position) {
        editRangeDialog = new EditRangeDialog(context, item, position, this);
        editRangeDialog.show();
    }

    /**
     * Meant to be called when the host screen is destroyed, so an open dialog does not outlive it.
     */
    public void onDestroy() {
        if (editRangeDialog != null) {
            editRangeDialog.dismiss();
        }
    }

    private String formatValue(float value) {
        // Always two decimals with a dot, whatever the device locale: 12.5 gives "12.50".
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    @Override
    public void onDialogConfirm(int position, int color, float value) {
        // A position inside the list edits that item, while the add row's position, equal to the
        // size, appends a new one. Sorting afterwards can move the edited or new item to another
        // row.
        if (position < items.size()) {
            RangeItem rangeItem = items.get(position);
            rangeItem.setColor(color);
            rangeItem.setMaxValue(value);
        } else {
            items.add(new RangeItem(value, color));
        }
        Collections.sort(items);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (dialogListener != null) {
            dialogListener.onRangeChanged(items);
        }
    }

    public void setDialogListener(@Nullable RangeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface RangeDialogListener {
        void onRangeChanged(List<RangeItem> items);
    }
}
