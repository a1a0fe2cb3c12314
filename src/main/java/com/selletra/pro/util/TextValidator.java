/*
 * Contract pairing a string validity check with an error message built from a Context.
 */
package com.selletra.pro.util;

import android.content.Context;

public interface TextValidator {

    boolean isValid(String str);

    String errorText(Context context);
}
