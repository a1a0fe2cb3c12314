// Stand-in for the Vinli SDK's Vinli (li.vin.net, which no registry serves). The SDK signs in to the
// Vinli cloud service with its own sign-in screen and keeps the signed-in app. This stand-in never
// grants a sign-in: there is no stored app and a sign-in result never yields one.
package li.vin.net;

import android.content.Context;
import android.content.Intent;

public final class Vinli {

    private Vinli() {
    }

    /**
     * The stored signed-in app; never one here.
     */
    public static VinliApp loadApp(Context context) {
        return null;
    }

    /**
     * The app from a sign-in result intent; sign-in is never granted here, so never one.
     */
    public static VinliApp initApp(Context context, Intent intent) {
        return null;
    }

    /**
     * Forgets the stored app; none is ever stored here.
     */
    public static void clearApp(Context context) {
    }
}
