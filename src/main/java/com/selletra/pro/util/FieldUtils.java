/*
 * Parses an integer from a text field abstraction and wraps each failure in a FieldException. The
 * exception carries the field and a localized message, so callers can pass the message back to
 * that field's showError.
 */
package com.selletra.pro.util;

import android.content.Context;

import com.selletra.pro.R;

public class FieldUtils {

    public interface Field {

        String getText();

        void showError(String error);

    }

    /**
     * Empty text fails with the empty-field message before parsing is tried. Other text that is
     * not an int, such as "1.5" or "99999999999", gets the invalid-format message.
     */
    public static Integer parse(Context context, Field textView) throws FieldException {
        String text = textView.getText();
        if (text.isEmpty()) {
            throw new FieldException(textView, context.getString(R.string.err_empty_field));
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new FieldException(textView, context.getString(R.string.err_invalid_number_format));
        }
    }

    public static class FieldException extends Exception {

        public final Field view;
        public final String error;

        public FieldException(Field view, String error) {
            this.view = view;
            this.error = error;
        }
    }

}
