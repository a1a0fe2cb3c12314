/*
 * Shows a dialog for editing one range entry's maximum value and colour, and reports the edited
 * values to an optional listener. The view is inflated when show() is called, so show() must come
 * before any click handling. The colour swatch opens a ColorPickerDialog whose choice comes back
 * through colorChanged. The OK click parses the text and, on success, calls the listener and
 * closes both dialogs.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selletra.pro.R;
import com.selletra.pro.gui.dialog.ColorPickerDialog;
import com.galtania.widget.view.RangeItem;

import java.util.Locale;

public class EditRangeDialog implements ColorPickerDialog.OnColorChangedListener, View.OnClickListener {
    private final Context context;
    private final RangeItem item;
    /**
     * Passed back unchanged to the listener and used as the colour picker's id, so callers can
     * tell which range was edited.
     */
    private int position;
    /**
     * Side length in pixels for the colour picker, worked out once when the dialog is constructed.
     */
    private int dialogSize;

    private AlertDialog dialog;
    @Nullable
    private EditRangeDialogListener listener;
    private EditText editText;
    private View colorPickView;
    /**
     * Colour currently shown in the swatch; it is what the listener receives on confirm.
     */
    private int color;
    private ColorPickerDialog colorPickerDialog;

    /**
     * A null item is accepted and starts the dialog with empty text and a white colour.
     */
    public EditRangeDialog(Context c, RangeItem item, int position, @Nullable EditRangeDialogListener listener) {
        this.context = c;
        this.item = item;
        this.position = position;
        this.listener = listener;
        dialogSize = countColorPickDialogSize();
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setView(buildDialogView())
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button is given its own listener only once the dialog is showing, because
        // AlertDialog dismisses itself when its built-in OK handler runs. With this listener in
        // place, invalid input leaves the dialog open with an error on the field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(EditRangeDialog.this);
            }
        });
        dialog.show();
    }

    /**
     * Safe to call before show() or more than once; the colour picker is closed too, so it does
     * not outlive its parent.
     */
    public void dismiss() {
        if (colorPickerDialog != null && colorPickerDialog.isShowing()) {
            colorPickerDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Prefills the field with the item's maximum formatted to two decimals and sets the swatch
     * from the item's colour.
     */
    private View buildDialogView() {
        View dview = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null);
        editText = (EditText) dview.findViewById(R.id.textMaxValue);
        colorPickView = dview.findViewById(R.id.colorPickView);
        if (item!=null){
            editText.setText(formatValue(item.getMaxValue()));
            setColor(item.getColor());
        } else {
            setColor(Color.WHITE);
        }
        colorPickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is created on every tap, starting from the current colour, and the
                // field keeps only the latest picker so dismiss() can close it.
                colorPickerDialog = new ColorPickerDialog(context, EditRangeDialog.this, color, dialogSize, dialogSize, position);
                colorPickerDialog.show();
            }
        });
        return dview;
    }

    @Override
    public void colorChanged(int color, int id) {
        setColor(color);
    }

    @Override
    public void onClick(View v) {
        try {
            // Empty or non-numeric text, such as "" or "1,5", throws here, so the listener is not
            // called and the dialog stays open.
            float newValue = Float.parseFloat(editText.getText().toString());
            if (listener != null) {
                listener.onDialogConfirm(position, color, newValue);
            }
            dismiss();
        } catch (NumberFormatException e) {
            editText.setError(context.getString(R.string.err_invalid_number_format));
        }
    }

    private void setColor(int color) {
        this.color = color;
        colorPickView.setBackgroundColor(color);
    }

    /**
     * Half of the smaller screen side; for example, a 1080x1920 display gives min(1080, 1920) / 2
     * = 540.
     */
    private int countColorPickDialogSize() {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        return Math.min(w, h) / 2;
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator, so the text can be read back by
     * Float.parseFloat; for example, 12.5 becomes "12.50".
     */
    private String formatValue(float value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    public interface EditRangeDialogListener {
        void onDialogConfirm(int position, int color, float maxValue);
    }
}
