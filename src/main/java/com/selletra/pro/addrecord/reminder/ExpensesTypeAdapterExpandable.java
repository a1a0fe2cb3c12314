package com.selletra.pro.addrecord.reminder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.addrecord.utils.TypeAdapter;
import com.selletra.pro.db.pojo.ExpensesTypePOJO;

import java.util.ArrayList;

/**
 * Expense type adapter whose list can grow: in mode 2 the extra item is appended as the last entry,
 * the "add new type" item, shown with the add-service title; in mode 1 the first entry is a hint,
 * as in TypeAdapter.
 */
public class ExpensesTypeAdapterExpandable extends TypeAdapter<ExpensesTypePOJO> {

    public static final int MODE_HINT = 1;
    public static final int MODE_EXTRA_ITEM = 2;

    private final ExpensesTypePOJO extraItem;

    public ExpensesTypeAdapterExpandable(@NonNull Context context, @NonNull ArrayList<ExpensesTypePOJO> objects,
                                         int mode, ExpensesTypePOJO extraItem) {
        super(context, new ArrayList<>(objects), mode == MODE_HINT);
        this.extraItem = mode == MODE_EXTRA_ITEM ? extraItem : null;
        if (this.extraItem != null) {
            add(this.extraItem);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return labelExtra(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return labelExtra(position, super.getDropDownView(position, convertView, parent));
    }

    private View labelExtra(int position, View view) {
        if (extraItem != null && getItem(position) == extraItem) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(R.string.add_service_dialog_title);
        }
        return view;
    }
}
