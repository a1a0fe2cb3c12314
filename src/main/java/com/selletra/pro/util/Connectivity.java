package com.selletra.pro.util;

import android.content.Context;

import com.selletra.pro.OBDCardoctorApplication;

/**
 * Answers whether the device has a connected network. The application keeps one instance in
 * OBDCardoctorApplication.CONNECTIVITY.
 */
public class Connectivity {
    private final Context context;

    private Connectivity(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Connectivity instantiate(Context context) {
        return new Connectivity(context);
    }

    public boolean isConnected() {
        return isConnected(context);
    }

    public static boolean isConnected(Context context) {
        return OBDCardoctorApplication.checkInternet(context);
    }
}
