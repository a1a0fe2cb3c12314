package com.selletra.pro.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TextFormatUtils {

    /**
     * Converts list of objects to single string
     *
     * @param objects   list of objects to join
     * @param prefix    does mean that each string will have prefix
     * @param separator separator of strings
     * @return result string
     */
    public static <T> String join(List<T> objects, String prefix, String separator) {
        // Each element is turned into text with String.valueOf semantics, so a null element
        // becomes "null". An empty list yields "".
        List<String> strings = new ArrayList<>();
        for (T object : objects) {
            strings.add(String.format("%s%s", prefix, object));
        }
        return TextUtils.join(separator, strings);
    }
}
