/*
 * Creates a new trouble code or edits an existing one, using a name, a mode chosen from a spinner
 * and a description. The arguments carry an optional TroubleCodePojo to prefill the fields and a
 * list position, where POSITION_NEW marks a new entry. onCreateDialog builds the views and
 * validators, and onStart replaces the OK handler so that the dialog stays open while the name
 * fails validation. A valid result is handed to the host activity together with the position.
 */
package com.selletra.pro.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selletra.pro.R;
import com.selletra.pro.gui.view.ValidatingEditText;
import com.selletra.pro.scheduler.DiagnosticTroubleCodes;
import com.selletra.pro.scheduler.troublecodes.DecoderCodes;
import com.selletra.pro.scheduler.troublecodes.TroubleCodePojo;
import com.selletra.pro.util.DiagnosticTroubleCodesAdapter;
import com.selletra.pro.util.EmptyTextValidator;
import com.selletra.pro.util.InvalidCharactersValidator;

public class CreateTroubleCodeDialogFragment extends DialogFragment {
    public static final String TAG = "create_tc_dialog";

    public static final String ARG_POJO = "arg_pojo";
    public static final String ARG_POSITION = "arg_position";

    /**
     * Used as the position when no existing entry is being edited, so the listener can tell a
     * create from an edit.
     */
    public static final int POSITION_NEW = -1;
    private ValidatingEditText etName;
    private AppCompatSpinner spMode;
    private EditText         etDescription;

    public static CreateTroubleCodeDialogFragment newInstance() {
        return newInstance(POSITION_NEW, null);
    }

    /**
     * The pojo may be null; in that case the fields start empty and the spinner stays on its first
     * mode.
     */
    public static CreateTroubleCodeDialogFragment newInstance(int position, @Nullable TroubleCodePojo pojo) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_POJO, pojo);
        args.putInt(ARG_POSITION, position);

        CreateTroubleCodeDialogFragment fragment = new CreateTroubleCodeDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_tc, null);
        etName = (ValidatingEditText) view.findViewById(R.id.et_name);
        spMode = (AppCompatSpinner) view.findViewById(R.id.sp_select_tc_mode);
        etDescription = (EditText) view.findViewById(R.id.et_description);
        // When the description gains focus and the name is a letter P, B, C or U followed by four
        // digits, for example "P0301", the decoded details fill the description. Empty details
        // leave the description unchanged.
        etDescription.setOnFocusChangeListener((v, hasFocus) -> {
            String name = etName.getText().toString().trim();
            if (hasFocus && name.matches("^[PBCU]\\d{4}$")) {
                String details = DecoderCodes.getDetails(name, getActivity());
                if (!TextUtils.isEmpty(details)) {
                    etDescription.setText(details);
                    // Posted so that the selection is applied after the focus change finishes,
                    // leaving the filled text selected and ready to be typed over.
                    etDescription.post(() -> etDescription.setSelection(0, details.length()));
                }
            }
        });
        DiagnosticTroubleCodesAdapter adapter = new DiagnosticTroubleCodesAdapter(getActivity());
        spMode.setAdapter(adapter);

        TroubleCodePojo pojo = (TroubleCodePojo) getArguments().getSerializable(ARG_POJO);

        // The name is trimmed before it is validated and returned, so " P0301 " is checked and
        // saved as "P0301".
        etName.setGetTextHandler(String::trim);
        etName.addValidator(new EmptyTextValidator());
        etName.addValidator(new InvalidCharactersValidator());

        if (pojo != null) {
            etName.setText(pojo.getName());
            etDescription.setText(pojo.getDescription());
            // The spinner is set from the pojo's base code command through the adapter's index
            // lookup.
            spMode.setSelection(adapter.getModeIndex(pojo.getBaseCodeCmd()));
        }

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        // The buttons exist only once super.onStart has shown the dialog. Setting the button's own
        // click listener replaces AlertDialog's automatic dismiss, so the dialog closes only
        // through the dismiss call below.
        super.onStart();

        ((AlertDialog) getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> {
                    try {
                        // Throws ValidationException if the name is empty or has invalid
                        // characters; the catch then skips the callback and the dismiss, so the
                        // dialog stays open.
                        String name = etName.tryGetText();
                        String description = etDescription.getText().toString();
                        String baseCodeCmd = ((DiagnosticTroubleCodes) spMode.getSelectedItem()).getKey();
                        // The last argument is always 0 for codes created here.
                        TroubleCodePojo pojo = new TroubleCodePojo(name, baseCodeCmd, description , 0l);

                        FragmentActivity activity = getActivity();
                        if (activity instanceof OnPojoCreateListener) {
                            ((OnPojoCreateListener) activity).onPojoCreated(getPosition(), pojo);
                        }

                        dismiss();
                    } catch (ValidatingEditText.ValidationException e) {
                        e.printStackTrace();
                    }
                });
    }

    private int getPosition() {
        return getArguments().getInt(ARG_POSITION);
    }

    public interface OnPojoCreateListener {
        void onPojoCreated(int position, TroubleCodePojo pojo);
    }
}
