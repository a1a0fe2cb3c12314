/*
 * Shows a yes/no confirmation with an optional checkbox, configured through setters before it is
 * shown. onCreateDialog reads the stored texts and listeners, so a setter called after the dialog
 * is built does not change it.
 */
package com.selletra.pro.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selletra.pro.R;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Null means the dialog has no positive button.
     */
    private DialogInterface.OnClickListener yesListener = null;
    private DialogInterface.OnClickListener noListener = null;
    private String messageText;
    private String yesText;
    private String noText;
    private String titleText;

    /**
     * When this is set, a checkbox layout is added and reports its changes here.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(messageText);
        builder.setTitle(titleText);
        // Without a yes listener the dialog offers only the negative button.
        if (yesListener != null) {
            builder.setPositiveButton(yesText, yesListener);
        }
        // The negative button is always added, even when noListener is null.
        builder.setNegativeButton(noText, noListener);

        if (onCheckedChangeListener != null) {
            View viewRoot = LayoutInflater.from(getActivity()).inflate(R.layout.checkbox_view, null);
            builder.setView(viewRoot);

            CheckBox checkBox = (CheckBox) viewRoot.findViewById(R.id.checkbox);
            // The listener is attached to the newly inflated box each time the dialog is created.
            checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setYesListener(DialogInterface.OnClickListener yesListener) {
        this.yesListener = yesListener;
    }

    public void setNoListener(DialogInterface.OnClickListener noListener) {
        this.noListener = noListener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }
}
