/*
 * Builds a reusable confirm dialog whose settings all live in the fragment arguments. newInstance
 * packs the title, message, button labels and data into the arguments, and onCreateDialog reads
 * them back each time the dialog is built, so a recreated dialog looks the same. Each button
 * handler looks up its listener only when it is clicked, through getListener, so a parent fragment
 * or activity restored after recreation is still reached. A back press or a tap outside goes
 * through onCancel to the same callback as the cancel button.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.io.Serializable;

/**
 * Alert with up to three buttons that hands its data object back to the listener on confirm. A
 * button whose text is null is left out. The listener is the one set with setListener, or else the
 * parent fragment or the activity when they implement OnButtonClickListener, so it is found again
 * after recreation.
 */
public class ConfirmDialog<T> extends DialogFragment {

    /**
     * newInstance writes these keys and onCreateDialog reads them, so a key renamed on only one
     * side silently loses its value.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_CONFIRM = "arg_confirm";
    private static final String ARG_CANCEL = "arg_cancel";
    private static final String ARG_NEUTRAL = "arg_neutral";
    private static final String ARG_DATA = "arg_data";

    /**
     * Kept only in this field, so it is lost when the fragment is recreated. After that,
     * getListener falls back to the parent fragment or the activity.
     */
    @Nullable
    private OnButtonClickListener<T> listener;

    /**
     * The data must be Serializable (or null), because it is kept in the arguments.
     */
    public static <T> ConfirmDialog<T> newInstance(@Nullable String title, CharSequence message, @Nullable String confirm,
                                                   @Nullable String cancel, @Nullable String neutral, @Nullable T data) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putCharSequence(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM, confirm);
        args.putString(ARG_CANCEL, cancel);
        args.putString(ARG_NEUTRAL, neutral);
        // The cast is checked at run time, so a non-Serializable data object throws
        // ClassCastException here. Null passes through.
        args.putSerializable(ARG_DATA, (Serializable) data);
        ConfirmDialog<T> dialog = new ConfirmDialog<>();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(@Nullable OnButtonClickListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private OnButtonClickListener<T> getListener() {
        // Lookup order is the explicit listener, then the parent fragment, then the activity, and
        // the first match wins. With none of them, the click handlers do nothing.
        if (listener != null) {
            return listener;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof OnButtonClickListener) {
            // The cast cannot check T, so a parent that implements the interface for a different
            // data type is accepted here.
            return (OnButtonClickListener<T>) parent;
        }
        if (getActivity() instanceof OnButtonClickListener) {
            return (OnButtonClickListener<T>) getActivity();
        }
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the dialog was made through newInstance. Without it the arguments are null.
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE));
        // A null label leaves the button out. For example, confirm "OK" with null cancel and null
        // neutral gives a one-button dialog.
        if (args.getString(ARG_CONFIRM) != null) {
            builder.setPositiveButton(args.getString(ARG_CONFIRM), new DialogInterface.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnButtonClickListener<T> l = getListener();
                    if (l != null) {
                        // The data is read from the arguments at click time rather than captured,
                        // so it is still there after the fragment is recreated.
                        l.onConfirm((T) getArguments().getSerializable(ARG_DATA));
                    }
                }
            });
        }
        if (args.getString(ARG_CANCEL) != null) {
            builder.setNegativeButton(args.getString(ARG_CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnButtonClickListener<T> l = getListener();
                    if (l != null) {
                        // A button click dismisses the dialog rather than cancelling it, so the
                        // onCancel override below does not fire as well, and the listener hears a
                        // single onCancel.
                        l.onCancel();
                    }
                }
            });
        }
        if (args.getString(ARG_NEUTRAL) != null) {
            builder.setNeutralButton(args.getString(ARG_NEUTRAL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnButtonClickListener<T> l = getListener();
                    if (l != null) {
                        l.onNeutral();
                    }
                }
            });
        }
        // Only created here. DialogFragment shows it and keeps it across rotation.
        return builder.create();
    }

    /**
     * Closing the dialog with back or a tap outside counts as cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Gives the listener the same onCancel as the cancel button, so callers handle both ways
        // of backing out in one place.
        OnButtonClickListener<T> l = getListener();
        if (l != null) {
            l.onCancel();
        }
    }

    /**
     * onConfirm receives the data given to newInstance, which may be null. onNeutral fires only
     * when a neutral label was set.
     */
    public interface OnButtonClickListener<T> {
        void onConfirm(T data);

        void onCancel();

        void onNeutral();
    }
}
