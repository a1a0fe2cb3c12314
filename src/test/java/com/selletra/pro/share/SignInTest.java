/*
 * setUp gives each test its own AppServer with the app's server URL pointed at it, and tearDown
 * stops it. The test registers, logs out, signs in again with the same e-mail and password hash,
 * and compares the two sessions. await turns each Observable into its Account by pumping the main
 * looper. carsStatus asks the server directly whether it knows a session.
 */
package com.selletra.pro.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.stubs.server.AppServer;
import com.selletra.pro.util.RxUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.Subscriber;

/**
 * Signs in by e-mail through SupportSendHTTPMess, as the login screen does, against the app
 * server stand-in on a free loopback port, and checks that Account keeps the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String EMAIL = "driver@example.com";

    private AppServer server;
    private Context context;

    @Before
    public void setUp() throws IOException {
        server = new AppServer(0, null);
        server.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_custom_url", true)
                .putString("key_custom_url", "http://127.0.0.1:" + server.getPort())
                .commit();
        // OBDCardoctorApplication.onCreate read the server URL before these preferences were set.
        OBDCardoctorApplication.incardocUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_custom_url", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInKeepsTheSession() throws Exception {
        // Both calls below send this same hash, so the sign-in uses the credentials registration
        // was given.
        String password = SupportSendHTTPMess.md5("secret1");
        Account account = await(SupportSendHTTPMess.registerEmail(EMAIL, password, "driver", context));
        // The user id and first session id are kept before logout so the second sign-in can be
        // compared with them.
        String userId = account.getUserId();
        String firstSession = account.getSessionId();
        account.logout();
        assertFalse(account.isSignedIn());

        account = await(SupportSendHTTPMess.authorizeEmail(EMAIL, password, context));

        assertTrue(account.isSignedIn());
        assertEquals(userId, account.getUserId());
        // A new sign-in must get a fresh session id, not the first one again.
        assertNotEquals(firstSession, account.getSessionId());
        assertEquals(EMAIL, account.getSignInCredentials().getEmail());
        // The server knows the session, and it is stored for the next start of the app.
        assertEquals(200, carsStatus(account.getSessionId()));
        // fetchUser reads the user's row from the app database by the id kept above.
        assertEquals(account.getSessionId(), DbPojoFetcher.fetchUser(context, userId).getSessionId());
    }

    /** Subscribes as LoginFragment does and runs the main looper until the sign-in ends. */
    private Account await(Observable<Account> observable) throws InterruptedException {
        final Account[] result = new Account[1];
        final Throwable[] error = new Throwable[1];
        final boolean[] done = new boolean[1];
        // onNext keeps the last Account; a stream that completes without one makes await return
        // null.
        RxUtils.subscribe(observable, new Subscriber<Account>() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                error[0] = e;
                done[0] = true;
            }

            @Override
            public void onNext(Account account) {
                result[0] = account;
            }
        }, "SignInTest");
        // Waits up to 20 s, idling the main looper every 10 ms so results delivered there reach
        // the subscriber.
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails with this message; an error passed to onError fails the assertNull after
        // it.
        assertTrue("no answer in time", done[0]);
        assertNull(error[0]);
        return result[0];
    }

    private int carsStatus(String sessionId) throws IOException {
        // The session id is appended without URL encoding.
        URL url = new URL(OBDCardoctorApplication.incardocUrl + "/api/UserCar/cars?sessionId=" + sessionId);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // getResponseCode sends the GET and returns only the status; the body is never read.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
