/*
 * Static helper that substitutes a default for null or zero-length text.
 */
package com.selletra.pro.util;

public class StringUtils {

    /**
     * Private constructor for static class
     */
    private StringUtils() {
    }

    public static CharSequence replaceEmptyString(CharSequence str, String defaultStr) {
        // A string of spaces has a length above zero and is returned unchanged.
        if (str == null || str.length() <= 0) {
            return defaultStr;
        } else {
            return str;
        }
    }
}
