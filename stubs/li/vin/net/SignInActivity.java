// Stand-in for the Vinli SDK's SignInActivity (li.vin.net, which no registry serves). The real one
// shows the Vinli web sign-in and then sends the caller's PendingIntent with the granted access.
// This stand-in grants nothing: it sends the PendingIntent back without any access and finishes,
// so that Vinli.initApp gives no app.
package li.vin.net;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.util.Log;

public class SignInActivity extends Activity {

    private static final String TAG = "SignInActivity";
    private static final String PENDING_INTENT = "li.vin.net.SignInActivity#PENDING_INTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Vinli sign-in is not available");
        PendingIntent pendingIntent = getIntent().getParcelableExtra(PENDING_INTENT);
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "redirect cancelled", e);
            }
        }
        finish();
    }
}
