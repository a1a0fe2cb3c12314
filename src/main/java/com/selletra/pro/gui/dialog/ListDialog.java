/*
 * Shows a list of strings in a DialogFragment and reports the chosen position to the host
 * activity. If a checked index is given, the list uses radio buttons and the choice takes effect
 * on OK. Otherwise a single tap chooses the item and closes the dialog. All inputs travel in the
 * arguments Bundle, and the optional Serializable tag comes back unchanged with the fragment tag,
 * so one activity can tell several such dialogs apart.
 */
package com.selletra.pro.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.selletra.pro.R;

import java.io.Serializable;

public class ListDialog<T extends Serializable> extends DialogFragment {

    public static final String ARG_ITEMS = "arg_items";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_CHECKED = "arg_checked";
    public static final String ARG_TAG = "arg_tag";

    /**
     * checkedItem and tag may be null; a null checkedItem selects the plain tap-to-choose list.
     */
    public static <T extends Serializable> ListDialog newInstance(String[] items, String title, @Nullable Integer checkedItem, @Nullable T tag) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_ITEMS, items);
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_CHECKED, checkedItem);
        args.putSerializable(ARG_TAG, tag);

        ListDialog<T> fragment = new ListDialog<>();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Integer checked = (Integer) getArguments().getSerializable(ARG_CHECKED);
        String[] items = getArguments().getStringArray(ARG_ITEMS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(ARG_TITLE));

        if (checked != null) {
            builder.setSingleChoiceItems(
                    items,
                    checked,
                    null)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // The position is read from the list view when OK is pressed, so it is the
                        // item checked at that time rather than the starting checked index.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        onItemSelected(selectedPosition);
                    });
            } else {
            builder.setItems(items, (dialogInterface, selectedPosition) -> onItemSelected(selectedPosition));
        }

        return builder.create();
    }

    /**
     * If the host activity does not implement OnItemSelectedListener, the selection is dropped
     * silently.
     */
    private void onItemSelected(int selectedPosition) {
        FragmentActivity activity = getActivity();
        if (activity instanceof OnItemSelectedListener) {
            ((OnItemSelectedListener) activity).onItemSelected(
                    selectedPosition,
                    getTag(),
                    (T) getArguments().getSerializable(ARG_TAG));
        }
    }

    public interface OnItemSelectedListener<T extends Serializable> {
        void onItemSelected(int position, String fragmentTag, @Nullable T tag);
    }
}
