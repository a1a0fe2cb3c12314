// Stand-in for Firebase Crash Reporting's FirebaseCrash, which no registry serves: nothing is sent
// anywhere; log lines and reports go to the Android log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
