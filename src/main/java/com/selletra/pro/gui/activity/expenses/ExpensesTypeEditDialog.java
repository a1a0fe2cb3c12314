/*
 * Modal editor for a single expense type, with a name field, a service switch and Save, Cancel and
 * Delete buttons. tryShowDialog is the entry point: it builds the fragment through getInstance,
 * which packs the type into the argument bundle, and onCreateDialog unpacks that bundle to fill
 * the views. Every button forwards to the host activity, which onAttach requires to implement
 * EditExpensesTypeListener. The dialog itself never writes to the database.
 */
package com.selletra.pro.gui.activity.expenses;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.ExpensesTypePOJO;
import com.selletra.pro.gui.expenses.ExpensesCategory;

public class ExpensesTypeEditDialog extends DialogFragment {

    private static final String KEY_TYPE_NAME = "type_name";
    private static final String KEY_TYPE_ID = "type_id";
    private static final String KEY_IS_SERVICE = "type_is_service";

    //Components
    private TextInputEditText typeNameED;
    private SwitchCompat switchCompat;
    //end region

    private EditExpensesTypeListener mListener;

    /**
     * Id of the type being edited, taken from the arguments; it stays -1 when none were given and
     * is passed unchanged to onEdit and onDelete.
     */
    private long typeId = -1;

    /**
     * Implemented by the host activity; each method matches one dialog button.
     */
    interface EditExpensesTypeListener {
        void onCancel();
        void onEdit(long typeId, String name, boolean isService);
        void onDelete(long typeId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is the only listener source, so a host that does not implement the
            // interface fails at attach time with a descriptive message.
            mListener = (EditExpensesTypeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement EditExpensesTypeListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.exp_type_edit_dialog, null, false);
        switchCompat = v.findViewById(R.id.exp_type_edit_dialog_switcher);
        typeNameED = v.findViewById(R.id.exp_type_edit_dialog_name);
        Bundle args = getArguments();
        String typeName = "";
        boolean isService = false;
        // Missing arguments give an empty name, the switch off and id -1.
        if(args != null){
            typeName = args.getString(KEY_TYPE_NAME, "");
            isService = args.getBoolean(KEY_IS_SERVICE, false);
            typeId = args.getLong(KEY_TYPE_ID, -1);
        }

        typeNameED.setText(typeName);
        switchCompat.setChecked(isService);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setView(v);
        builder.setTitle(getString(R.string.edit_exp_types));
        builder.setPositiveButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The name is normalised before validation, so input made only of whitespace is
                // meant to end up empty.
                String typeName = DBInterface.deleteUnnecessaryWhitespaces(typeNameED.getText().toString());
                // A null or empty name shows a toast and never reaches onEdit, so the listener
                // always gets a non-empty name.
                if(typeName == null || typeName.isEmpty()){
                    Toast.makeText(getActivity(), getString(R.string.exp_type_edit_incorrect_name), Toast.LENGTH_SHORT).show();
                }else{
                    if (mListener != null) {
                        // The switch state is read at click time, so whatever the user last
                        // toggled is sent rather than the initial value.
                        mListener.onEdit(typeId, typeName, switchCompat.isChecked());
                    }

                    dialog.dismiss();
                }
            }
        });
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mListener != null) {
                    mListener.onCancel();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    // Delete is forwarded right away with the stored id, with no confirmation step
                    // in this dialog.
                    mListener.onDelete(typeId);
                }

                dialog.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public static ExpensesTypeEditDialog getInstance(ExpensesTypePOJO expType) {
        ExpensesTypeEditDialog dialog = new ExpensesTypeEditDialog();

        // Values go into the fragment arguments so they are still there if the system recreates
        // the fragment and onCreateDialog runs again.
        Bundle args = new Bundle();
        args.putString(KEY_TYPE_NAME, expType.getName());
        args.putLong(KEY_TYPE_ID, expType.getTypeId());
        // Only SERVICE turns the switch on; a type in any other category opens as non-service and
        // is saved as EXPENSE if the user presses Save.
        args.putBoolean(KEY_IS_SERVICE, expType.getCategory() == ExpensesCategory.SERVICE);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Prevents stacked dialogs, for example from a quick double tap: a new dialog is shown only
     * when no fragment holds the tag or the one that does is no longer showing.
     */
    public static void tryShowDialog(@NonNull FragmentManager fragmentManager, String tag, ExpensesTypePOJO expType) {
        final Fragment alreadyAdded = fragmentManager.findFragmentByTag(tag);
        if (alreadyAdded instanceof DialogFragment) {
            final DialogFragment existingDialog = (DialogFragment) alreadyAdded;
            if (!existingDialog.getDialog().isShowing()) {
                showDialog(fragmentManager, tag, expType);
            }
        } else {
            showDialog(fragmentManager, tag, expType);
        }
    }

    private static void showDialog(@NonNull FragmentManager fragmentManager, String tag, ExpensesTypePOJO expType) {
        ExpensesTypeEditDialog editDialog = getInstance(expType);

        editDialog.show(fragmentManager, tag);
    }
}
