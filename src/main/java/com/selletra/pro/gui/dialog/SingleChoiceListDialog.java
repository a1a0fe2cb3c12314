/*
 * Shows a titled single-choice list built from fragment arguments and reports the confirmed index
 * to the hosting activity. newInstance packs the title, items and default position into a Bundle.
 * onCreateDialog reads them back, seeds the position field with the default, overwrites it on each
 * row tap, and hands it to OnItemChooseListener only when OK is pressed. Cancel closes the dialog
 * without any callback.
 */
package com.selletra.pro.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.selletra.pro.R;

public class SingleChoiceListDialog extends DialogFragment {

    public static final String TAG = "single_choice_dialog";
    public static final String ARG_ITEMS = "arg_items";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_DEFAULT_POS = "arg_default_pos";

    /**
     * Current selection; starts as the default and is replaced by each tap, so with a default of
     * -1 and no tap, OK reports -1.
     */
    private int position;

    /**
     * Creates an instance of single-choice list dialog.
     *
     * @param title Title of dialog
     * @param items Items to be displayed
     * @param defaultPos Default position, use -1 for none.
     */
    public static SingleChoiceListDialog newInstance(String title, String[] items, int defaultPos) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_ITEMS, items);
        args.putInt(ARG_DEFAULT_POS, defaultPos);
        SingleChoiceListDialog fragment = new SingleChoiceListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = getArguments().getStringArray(ARG_ITEMS);
        String title = getArguments().getString(ARG_TITLE);
        // Re-read from the arguments every time the dialog is built, so a recreated dialog starts
        // again from the default rather than the last tap.
        position = getArguments().getInt(ARG_DEFAULT_POS);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        position = which;
                    }
                })
                .setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the activity does not implement the listener, the choice is dropped
                        // silently; a parent fragment is never asked.
                        if (getActivity() instanceof OnItemChooseListener)
                            ((OnItemChooseListener) getActivity()).onItemChosen(position);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public interface OnItemChooseListener {
        void onItemChosen(int position);
    }
}
