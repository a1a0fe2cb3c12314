/*
 * Sets the flag held in WINDOW_HARDWARE_ACCELERATED_FLAG on the given window, only above API level
 * 15; a null window is ignored.
 */
package com.galtania.widget;

import android.os.Build;
import android.view.Window;

public class HardwareAcceleration {

    public static void enable(Window window) {
        int WINDOW_HARDWARE_ACCELERATED_FLAG = 0x01000000;
        if (window != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                window.setFlags(WINDOW_HARDWARE_ACCELERATED_FLAG, WINDOW_HARDWARE_ACCELERATED_FLAG);
            }
        }
    }
}
