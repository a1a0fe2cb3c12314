// Stand-in for Fabric's Fabric (the kit launcher of Crashlytics), which no registry serves: with()
// only records that it was called, so that isInitialized() answers as the real one does.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static volatile Fabric singleton;

    private Fabric() {
    }

    public static Fabric with(Context context, Crashlytics... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            Log.i("Fabric", "initialized with " + kits.length + " kit(s)");
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
