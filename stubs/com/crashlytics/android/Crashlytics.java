// Stand-in for Crashlytics (Fabric's crash reporting kit), which no registry serves: nothing is sent
// anywhere; log lines and logged exceptions go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
