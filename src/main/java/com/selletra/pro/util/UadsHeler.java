/*
 * Offers one static method whose body is empty, so calling it changes nothing.
 */
package com.selletra.pro.util;

import android.content.Context;

public class UadsHeler {
    public static void generateAdsSrc(Context context) {
    }

}
