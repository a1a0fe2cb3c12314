/*
 * Connects through the Vinli cloud service. It checks Wi-Fi, then gets an app object from saved
 * state, or from a sign-in result intent passed in through setIntent. With no app it opens
 * SignInActivity once, using a PendingIntent back to SplashActivity; if the app is still missing
 * after that, the flow is discarded. With an app, a dialog that cannot be cancelled lists all
 * devices loaded page by page. Picking one stores the device and app in VinliHelper, starts
 * CmdScheduler and reports done().
 */
package com.selletra.pro.gui.activity.main_screen.connection;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.gui.activity.SplashActivity;
import com.selletra.pro.io.connector.VinliHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;

import li.vin.net.Device;
import li.vin.net.Page;
import li.vin.net.SignInActivity;
import li.vin.net.Vinli;
import li.vin.net.VinliApp;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class VinliNetConnectionHelper implements IDoConnect {
    /**
     * Extra keys under which newIntent passes the sign-in parameters.
     */
    private static final String REDIRECT_URI =
            "li.vin.net.SignInActivity#REDIRECT_URI";
    private static final String CLIENT_ID =
            "li.vin.net.SignInActivity#CLIENT_ID";
    private static final String PENDING_INTENT =
            "li.vin.net.SignInActivity#PENDING_INTENT";
    private String TAG = VinliNetConnectionHelper.class.getName();

    private VinliApp vinliApp;
    /**
     * Set through setIntent before connectTransportLevel. Null means loadApp reads the saved app
     * instead of a sign-in result.
     */
    private Intent intent;
    private Context context;
    private LifeObserver lifeObserver;
    /**
     * Created in checkDevice and unsubscribed when a device is picked, which stops further device
     * loading.
     */
    private CompositeSubscription subscription;
    /**
     * Set by loadApp and cleared by the first isStarted call.
     */
    private boolean isStartConnect = false;
    private boolean contentBound;
    /**
     * Set by signIn and never reset here, so a later failed app load discards instead of opening
     * sign-in again.
     */
    private boolean signInRequested;

    public VinliNetConnectionHelper(Context context, LifeObserver lifeObserver) {
        this.context = context;
        this.lifeObserver = lifeObserver;
        Logger.debug(context, TAG, "create");
        isStartConnect = false;
    }

    /**
     * Removes all WebView cookies, with the asynchronous removal and flush on API 21 and up, so
     * sign-in starts with no cached session.
     */
    private void killAllCookies() {
        // make sure there are no cached cookies
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        }
        cookieSyncManager.sync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because startActivity may be called on a context that is
     * not an Activity.
     */
    static Intent newIntent(@NonNull Context context,
                            @NonNull String clientId,
                            @NonNull String redirectUri,
                            @NonNull PendingIntent pendingIntent) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra(CLIENT_ID, clientId);
        intent.putExtra(REDIRECT_URI, redirectUri);
        intent.putExtra(PENDING_INTENT, pendingIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The stored app is cleared in the SDK and in this field before launching, so a later loadApp
     * cannot pick up the old one.
     */
    private void signIn() {
        signInRequested = true;

        // called whenever sign-in is required
        Vinli.clearApp(context);
        vinliApp = null; // clear the app

        // make sure there are no cached cookies
        killAllCookies();
        context.startActivity(newIntent(
                context,
                context.getString(R.string.app_client_id),
                context.getString(R.string.app_redirect_uri),
                // we need to re-direct the user back to us after sign-in
                PendingIntent.getActivity(
                        context,
                        0,
                        new Intent(context, SplashActivity.class),
                        0
                )
        ));
    }

    /**
     * Shows each device's name in a my_list_item row.
     */
    private class DeviceAdapter extends ArrayAdapter<Device> {
        DeviceAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = View.inflate(getContext(), R.layout.my_list_item, null);
            ((TextView) v.findViewById(R.id.my_list_item_name)).setText(getItem(position).name());
            return v;
        }
    }

    /**
     * Needs a non-null vinliApp; loadApp calls it only after that check.
     */
    private void checkDevice() {
        subscription = new CompositeSubscription();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.list);

        final ListView lv = (ListView) dialog.findViewById(R.id.lv);

        final DeviceAdapter deviceAdapter = new DeviceAdapter(context, 0);
        lv.setAdapter(deviceAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Stops loading further pages so nothing more is added once a device is picked.
                subscription.unsubscribe();
                Logger.debug(context, TAG, "device selected "
                        + deviceAdapter.getItem(position).name() + " : " + deviceAdapter.getItem(position).id());
                Log.i("device", deviceAdapter.getItem(position).toString());
                VinliHelper.getInstance().setDevice(deviceAdapter.getItem(position));
                VinliHelper.getInstance().setVinliApp(vinliApp);

                // The service is started and done() reported before the dialog closes.
                vinliPostInitConnect();

                dialog.dismiss();
            }
        });
        // Not cancelable, so the flow ends by picking a device or on a load error.
        dialog.setCancelable(false);
        dialog.setTitle("device");
        dialog.show();

        // Pages through all devices and adds each one to the list on the main thread. Errors are
        // logged, close the dialog and discard the flow.
        subscription.add(vinliApp.devices().flatMap(Page.<Device>allItems())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Device>() {
                    @Override
                    public void onCompleted() {
                        Log.e("checkDevice", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("checkDevice", "onError", throwable);
                        dialog.dismiss();
                        // A load error closes the dialog and ends the flow through discard().
                        lifeObserver.discard();
                    }

                    @Override
                    public void onNext(Device device) {
                        deviceAdapter.add(device);
                        Logger.debug(context, TAG, "device found " + device.name() + " : " + device.id());
                        deviceAdapter.notifyDataSetChanged();
                    }
                }));
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * One-shot check: after loadApp the first call returns true and resets the flag, and later
     * calls return false until loadApp runs again.
     */
    public boolean isStarted() {
        if (isStartConnect) {
            isStartConnect = false;
            return true;
        }
        return false;
    }

    /**
     * When vinliApp is already set, only the flag changes and nothing else happens.
     */
    private void loadApp(Intent intent) {
        isStartConnect = true;
        if (vinliApp == null) {
            vinliApp = intent == null ?
                    Vinli.loadApp(context) : Vinli.initApp(context, intent);
            // A missing app triggers sign-in the first time. If it is still missing after sign-in
            // was requested, the flow is discarded.
            if (vinliApp == null) {
                if (signInRequested) {
                    lifeObserver.discard();
                } else {
                    signIn();
                }

            } else {
                checkDevice();
            }
        }
    }

    @Override
    public void connectTransportLevel() {
        //check wifi
        WifiManager mainWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mainWifi.getWifiState();
        // Wi-Fi off is reported with code "0" and stops the attempt.
        if (!mainWifi.isWifiEnabled()) {
            lifeObserver.hardwareDisabled("0");
            return;
        }

        // In console mode only a toast is shown and no observer call is made.
        if (OBDCardoctorApplication.consoleModeConnect) {
            Toast.makeText(context, "console mode not supported", Toast.LENGTH_LONG).show();
        } else {
            OBDProtocolHelper.ping = "0100";
            loadApp(intent);
        }
    }

    private void vinliPostInitConnect() {
        final Intent startConnectionManagerService = new Intent(context, CmdScheduler.class);
        OBDCardoctorApplication.startService(context, startConnectionManagerService, 0);
        lifeObserver.done();
    }
}
