/*
 * Accepts any non-empty string, even whitespace only; null text would throw. The error message
 * comes from a string resource.
 */
package com.selletra.pro.util;

import android.content.Context;

import com.selletra.pro.R;

public class EmptyTextValidator implements TextValidator {

    @Override
    public boolean isValid(String text) {
        return !text.isEmpty();
    }

    @Override
    public String errorText(Context context) {
        return context.getString(R.string.err_empty_field);
    }

}
