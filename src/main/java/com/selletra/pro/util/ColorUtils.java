package com.selletra.pro.util;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

public class ColorUtils {

    /**
     * Resolves a colour attribute of the context's theme; the attribute may hold a colour value
     * or a colour resource.
     */
    public static int getColorFromAttr(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
}
