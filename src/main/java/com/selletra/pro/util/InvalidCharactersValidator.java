package com.selletra.pro.util;

import android.content.Context;

import com.selletra.pro.R;

/**
 * Rejects text that contains any character from FileUtils.INVALID_NAME_CHARACTERS and reports a
 * string-resource error; empty text counts as valid.
 */
public class InvalidCharactersValidator implements TextValidator {

    @Override
    public boolean isValid(String text) {
        return !FileUtils.containsInvalidCharacters(text);
    }

    @Override
    public String errorText(Context context) {
        return context.getString(R.string.err_invalid_char);
    }

}
