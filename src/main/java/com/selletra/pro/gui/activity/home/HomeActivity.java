/*
 * Home screen that sets up a connection button, a status panel in the toolbar and a list of home
 * cards, then sends the user through setup screens before it tries to connect on its own. onCreate
 * builds the views and subscribes to a protocol-ready event. Each onStart checks, in order, the
 * language screen, the policy screen and the start wizard, and only when all three pass does it
 * ask for overlay permission and call doAutoConn. onResume and onPause bind and unbind the
 * transport and data observers on the same button, adapter and panel. The button reports problems
 * through hardwareDisabled, which opens screens with request codes that onActivityResult maps back
 * to a new connectionDefault attempt.
 */
package com.selletra.pro.gui.activity.home;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.selletra.pro.CarDoctorUncaughtExceptionHandler;
import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.gui.activity.PrivacyPolicy;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.activity.help_us.HelpUsActivity;
import com.selletra.pro.gui.activity.main_screen.connection.LifeObserver;
import com.selletra.pro.gui.activity.obd_base.OBDConnectionLiveObserver;
import com.selletra.pro.gui.dialog.DialogHelper;
import com.selletra.pro.gui.fragment.wizard.WizardScreenCreator;
import com.selletra.pro.gui.preferences.DeviceListActivity;
import com.selletra.pro.gui.preferences.SettingsActivity;
import com.selletra.pro.gui.view.ColorIndicatorView;
import com.selletra.pro.gui.view.ConnectionButton;
import com.selletra.pro.gui.view.ConnectionPanel;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.service.AnonymousRequester;
import com.selletra.pro.share.pojo.StatisticTroubleCodes;
import com.selletra.pro.util.ExitActivity;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.google.firebase.perf.metrics.AddTrace;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeActivity extends MyActivity implements LifeObserver, OBDConnectionLiveObserver {

    private static final String tag = HomeActivity.class.getName();
    /**
     * Preference key recording that the overlay settings screen was already opened once; after it
     * is stored as true, checkDrawOverlayPermission never opens that screen again.
     */
    private String OVERLAY_REQUESTED = "overlayRequested_2";
    /**
     * Request codes matched in onActivityResult; they must stay distinct from each other and from
     * the literal 6 handled there, or a result would take the wrong branch.
     */
    private final int REQUEST_BT_ADDRESS = 5;
    private final int REQUEST_BLE_ADDRESS = 11;
    private final int REQUEST_ENABLE_BT = 7;
    private final int REQUEST_ENABLE_WIFI = 12;
    private final int REQUEST_DRAW_OVERLAYS = 121;
    /**
     * Ten minutes in milliseconds, 1000 * 60 * 10 = 600000; doAutoConn connects only when the last
     * stored connect time is older than this.
     */
    public static final int TIME_TO_AUTO_RECONNECT = 1000 * 60 * 10;
    private static long lastStartBT;

    private static long stackOverflowMock = 500;

    private ConnectionButton connectionButton;
    private ColorIndicatorView colorIndicatorView;
    private ConnectionPanel pnlConnect;
    private HomeAdapter homeAdapter;
    /**
     * Reset to false whenever the connection drops or a device starts connecting.
     */
    private boolean isStartedLastCMD = false;
    /**
     * Built once in onCreate and shown from onRequestPermissionsResult, so it must exist before
     * any permission result arrives.
     */
    private Toast limitedFunctionalityToast;
    private Subscription protocolSubscription;

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.SETTINGS;
    }

    @AddTrace(name = "HomeCreate", enabled = true)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // With UAADS disabled the stored ad source is set to an empty string; otherwise the
        // inherited checkUAADS runs.
        if (!SharedPreferencesManager.isEnableUAADS(getApplicationContext())) {
            SharedPreferencesManager.setSrcAds(getApplicationContext(),"");
        } else {
            checkUAADS();
        }
        limitedFunctionalityToast = Toast
                .makeText(this, getResources()
                        .getString(R.string.limited_functionality_connection), Toast.LENGTH_LONG);
        // Registered here and unregistered in onDestroy; the calls must stay paired, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);

        // Passing the toolbar as root attaches the inflated panel to it, and the panel is then
        // found by id inside the returned view.
        pnlConnect = (ConnectionPanel) getLayoutInflater().inflate(R.layout.connection_panel_instance, getToolbar()).findViewById(R.id.connection_panel);
        connectionButton = (ConnectionButton) findViewById(R.id.home_connect);
        // The indicator is a child of the button, so it is looked up from connectionButton rather
        // than from the activity.
        colorIndicatorView = (ColorIndicatorView) connectionButton.findViewById(R.id.home_item_color_indicator);
        colorIndicatorView.setLightTheme(!isDarkTheme());
        // The activity goes into both leading arguments; the light flag is the inverse of
        // isDarkTheme, the same as the indicator above.
        connectionButton.init(this, this, !isDarkTheme());

        RecyclerView homeList = (RecyclerView) findViewById(R.id.home_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        homeList.setLayoutManager(mLayoutManager);
        homeAdapter = new HomeAdapter(this);
        // Arrays.asList wraps the model field as a fixed-size list in the array's order; field
        // initializers have already run when onCreate is called, so model is filled here.
        homeAdapter.setModel(Arrays.asList(model));
        homeList.setAdapter(homeAdapter);
        DBInterface.printAllUsers(this);
        // Waits for the event on a new thread and delivers it on the main thread, because the
        // observer updates a view.
        protocolSubscription = RxBus.INSTANCE.event("DONE_INIT_PROTOCOL").subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(setupProtocol());
    }

    /**
     * onNext ignores the event string and reads the protocol from the shared ConnectionContext, so
     * the panel always shows the current protocol. Errors are only printed.
     */
    private Observer<? super String> setupProtocol() {
        return new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                // The status text is the localized protocol label, a space, then the protocol
                // value.
                pnlConnect.setStatus(getResources().getString(R.string.protocol) + " " + ConnectionContext.getConnectionContext().getProtocol());
            }
        };
    }

    private void checkFeature() {
        Car car = CarUtils.getCurrentCar();
        // Builds a statistic with an empty code list and the two fixed strings, then sends it for
        // the currently selected car.
        StatisticTroubleCodes statisticTroubleCodes = new StatisticTroubleCodes(new ArrayList<>(), "03", "43");
        AnonymousRequester.sendTroubleCodesStatistic(this, car, statisticTroubleCodes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        protocolSubscription.unsubscribe();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These checks compare TypeState ids, so a state counts as reached when its id is at least
        // the threshold's. The main list needs CONNECTED and the console needs DEVICE_CONNECTED.
        OBDCardoctorApplication.isActiveMainList = ConnectionContext.getConnectionContext().getTypeState().getId() >= ConnectionContext.TypeState.CONNECTED.getId();
        OBDCardoctorApplication.isActiveConsol = ConnectionContext.getConnectionContext().getTypeState().getId() >= ConnectionContext.TypeState.DEVICE_CONNECTED.getId();
        DialogHelper.crashReportIfAvalable(this);
        // Rebuilds the options menu on every start.
        supportInvalidateOptionsMenu();
        // The checks run in a fixed order. Each one that fails opens its own screen and finishes
        // this one, so this activity runs the rest of onStart only after language, policy and
        // wizard are all done.
        if (isNeedLanguage()) {
            startActivity(new Intent(this, com.selletra.pro.gui.activity.Language.class));
            finish();
        } else if (isNeedPolicyAgreement()) {
            startActivity(new Intent(this, PrivacyPolicy.class));
            finish();
        } else {
            ArrayList<String> unshownTags = WizardScreenCreator.getUnshownTags(this, WizardScreenCreator.START_WIZARD);
            if (!unshownTags.isEmpty()) {
                WizardActivity.start(this, unshownTags, true, false);
                finish();
            } else {
                // The overlay request and the automatic connect run only when no setup screen was
                // launched.
                checkDrawOverlayPermission();
                doAutoConn();
            }
        }
    }

    private void checkDrawOverlayPermission() {
        // All four conditions must hold: the variant uses an overlay, it was not asked before, the
        // API level is 23 or higher, and permission is missing. The SDK check comes before
        // canDrawOverlays, which exists only from API 23, and && stops evaluation early.
        if (VariantsHelper.getCurrentVariant().isHaveOverlay()
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(OVERLAY_REQUESTED, false)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The flag is committed synchronously before the settings screen opens, so the user is
            // asked only once even if they refuse; the result itself is ignored.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(OVERLAY_REQUESTED, true).commit();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_DRAW_OVERLAYS);
        }
    }

    @Override
    protected void checkGPSAndStartLastCommand() {
        checkLastActivity();
    }

    private void doAutoConn() {
        // Auto-connect needs three things: the btautoconnect preference is on, the state is
        // DISCONNECT, and no "report" is stored. When any of them fails, the RESTART branch below
        // is tried instead. With no stored lastTimeConnect the default 0 makes the elapsed time
        // exceed ten minutes, so the first start connects.
        if (prefs().getBoolean("btautoconnect", BaseContext.DEF_PREF_BTAUTOCONNECT) && ConnectionContext.getConnectionContext().getTypeState().getId() == ConnectionContext.TypeState.DISCONNECT.getId() && prefs().getString("report", "").equals("")) {
            if (System.currentTimeMillis() - prefs().getLong("lastTimeConnect", 0) > TIME_TO_AUTO_RECONNECT) {
                Logger.debug(this, tag, "AutoConnect Connection Start");
                connectionButton.connectionDefault();
            }
        } else if (prefs().getBoolean(CarDoctorUncaughtExceptionHandler.RESTART, false)) {
            // RESTART and report are removed before reconnecting, so the next onStart does not
            // reconnect again for the same restart.
            prefs().edit().remove(CarDoctorUncaughtExceptionHandler.RESTART).remove("report").commit();
            connectionButton.connectionDefault();
        }
    }

    @Override
    protected boolean shouldInteractWithSpinner() {
        return true;
    }

    @Override
    protected boolean isStrong() {
        return true;
    }

    @AddTrace(name = "HomeResume", enabled = true)
    @Override
    protected void onResume() {
        super.onResume();
        // True whenever the protocol type is not exactly the string "OBD II"; the comparison is
        // case-sensitive.
        OBDCardoctorApplication.externalProtocol =  !CarUtils.getProtocol().getType().equals("OBD II");
        homeAdapter.updateActiveSet();
        // Bound here and unbound in onPause with the same objects, so connection and data updates
        // reach these views only while the screen is in the foreground.
        bindTransportObserver(connectionButton, homeAdapter, pnlConnect, this, colorIndicatorView);
        bindDataObserver(homeAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unBindTransportObserver(connectionButton, homeAdapter, pnlConnect);
        unBindDataObserver(homeAdapter);

    }

    @Override
    public void discard() {
        // Re-enables and resets the connect button unless the activity is finishing.
        if (!isFinishing()) {
            connectionButton.setClickable(true);
            connectionButton.setEnabled(true);
            connectionButton.updateConnectionStateDisconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after every permission request, whatever the request code. It shows the toast only
        // when location permission is missing and the connection mode equals GPS_MODE.
        if (!RuntimePermissionUtils.hasLocationPermission(this)
                & ConnectionContext.getConnectionContext()
                .getConnectionMode() == Integer.parseInt(ConnectionContext.GPS_MODE)) {
            limitedFunctionalityToast.show();
        }
    }

    @Override
    public void hardwareDisabled(String type) {
        if (!isFinishing()) {
            connectionButton.setClickable(true);
            connectionButton.setEnabled(true);
            switch (type) {
                case "0":
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.wifi_alert_permission);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes turns Wi-Fi on, starts a scan and opens Wi-Fi settings.
                            // onActivityResult has no case for REQUEST_ENABLE_WIFI, so that result
                            // goes to super.
                            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            wifi.setWifiEnabled(true);
                            wifi.startScan();
                            Intent wifiEnableIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(wifiEnableIntent, REQUEST_ENABLE_WIFI);
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showToast(R.string.disabledWiFi);
                        }
                    });
                    builder.show();
                    break;
                case "1":
                case "2":
                    startOldBT();
                    break;
                case "BT_ADRESS_EMPTY":
                    // The Bluetooth and BLE address cases open the same device list with different
                    // request codes, and both call connectionDefault when the result is OK.
                    Intent in = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(in, REQUEST_BT_ADDRESS);
                    break;
                case "BLE_ADRESS_EMPTY":
                    Intent intentBLE = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(intentBLE, REQUEST_BLE_ADDRESS);
                    break;
                default:
                    startOldBT();
                    break;
                case "4":
                    // The Runnable does nothing, so closing the GPS dialog leaves the button
                    // enabled and takes no further step.
                    DialogHelper.buildAlertMessageNoGps(this, new Runnable() {
                        @Override
                        public void run() {
                            //do nothing
                        }
                    });
                    break;
            }
        }
    }

    private void startOldBT() {
        // Any exception while starting the enable request is caught and shown as a toast; the
        // button text is not reset on this path.
        try {
            Intent enableIntent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } catch (Exception e) {
            Toast.makeText(this, com.selletra.pro.R.string.bt_enable_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void done() {

    }

    @Override
    protected String getDescription() {
        return tag;
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the requests above are matched by code. Codes not listed here go to the base
        // class.
        switch (requestCode) {
            case REQUEST_BT_ADDRESS:
                if (resultCode == RESULT_OK) {
                    connectionButton.connectionDefault();
                }
                break;
            case REQUEST_BLE_ADDRESS:
                if (resultCode == RESULT_OK) {
                    connectionButton.connectionDefault();
                }
                break;
            case REQUEST_ENABLE_BT:
                Log.e("btTest", "REQUEST_ENABLE_BT");
                if (resultCode == RESULT_OK) {
                    connectionButton.connectionDefault();
                } else {
                    // When enabling Bluetooth is refused, the button is reset to its connect label
                    // and a toast is shown.
                    connectionButton.setText(com.selletra.pro.R.string.btnConnect);
                    showToast(R.string.disaledBT);
                }
                break;
            // Nothing to do here, because the overlay flag was already stored before the request.
            case REQUEST_DRAW_OVERLAYS:
                break;
           // Code 6 runs checkLastActivity, the same step as checkGPSAndStartLastCommand; this
           // class never issues code 6 itself.
           case 6:
                checkLastActivity();
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result = true;
        // Settings opens SettingsActivity and returns true. Help opens HelpUsActivity and is still
        // passed to super, whose result is returned, as for every other item.
        if (itemId == R.id.menu_configuration) {
            Intent in = new Intent(this, SettingsActivity.class);
            startActivity(in);
        } else if (itemId == R.id.menu_exit) {
            // Disconnects first, so the link is closed before the application exits and is removed
            // from recents.
            connectionButton.btDisConnect();
            ExitActivity.exitApplicationAnRemoveFromRecent(this);
        } else {
            if (itemId == R.id.menu_help_us) {
                Intent intent = new Intent(this, HelpUsActivity.class);
                startActivity(intent);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Guards against onNewIntent arriving before onCreate has assigned the button.
        if (connectionButton != null)
            connectionButton.newIntent(intent);
    }

    @Override
    public void tryProtocol(int number) {

    }

    @Override
    public void tryProtocol(String protocol) {

    }

    @Override
    public void setProtocolDone() {


    }

    @Override
    public void setProtocolFail() {

    }

    @Override
    public void updateConnectionStateDisconnect() {
        isStartedLastCMD = false;
    }

    @Override
    public void updateConnectionStateDeviceConnecting() {
        isStartedLastCMD = false;
    }

    @Override
    public void updateConnectionStateDeviceConnected() {

    }

    @Override
    public void message(String msg) {

    }

    /**
     * Keys of the home cards, given to the adapter in onCreate in this order.
     */
    private String[] model = {BundleViewHelper.BundleViewEnum.WARNING.getKey(), BundleViewHelper.BundleViewEnum.TROUBLE_CODES.getKey(),
            BundleViewHelper.BundleViewEnum.ECONOMY.getKey(), BundleViewHelper.BundleViewEnum.RATE_US.getKey(),
            BundleViewHelper.BundleViewEnum.NOTIFICATION.getKey(), BundleViewHelper.BundleViewEnum.TIPS_AND_TRICKS.getKey(),
            BundleViewHelper.BundleViewEnum.QUIZ.getKey(), BundleViewHelper.BundleViewEnum.ADS.getKey(),
            BundleViewHelper.BundleViewEnum.DYNAMIC_PARAMETERS.getKey(), BundleViewHelper.BundleViewEnum.LAST_OPENED_COMMAND.getKey(),
            BundleViewHelper.BundleViewEnum.SOCIAL_NOTIFICATION.getKey(), BundleViewHelper.BundleViewEnum.SOCIAL_NOTIFICATION_LIST.getKey(),
            BundleViewHelper.BundleViewEnum.CONSOLE.getKey(), BundleViewHelper.BundleViewEnum.FORUM.getKey(),
            BundleViewHelper.BundleViewEnum.SEARCH.getKey(), BundleViewHelper.BundleViewEnum.LOGBOOK.getKey(),
            BundleViewHelper.BundleViewEnum.SETTINGS.getKey()};

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only logs Bluetooth adapter state changes. A missing extra gives
            // BluetoothAdapter.ERROR, which matches no case and logs nothing.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.e("btTest", "Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.e("btTest", "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.e("btTest", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.e("btTest", "Turning Bluetooth on...");
                        break;
                }

            }
        }
    };

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts dp to pixels with the display density and rounds; at density 2.0, 8 dp becomes
        // 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits a fixed gap between grid columns so that every gap adds up to spacing. Example with
     * spanCount 3, spacing 30 and edges: the columns get left/right 30/10, 20/20 and 10/30, so
     * each inner gap is 10+20 = 30. Without edges they get 0/20, 10/10 and 20/0.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Items fill rows left to right, so the column is the position modulo spanCount; for
            // position 4 with 3 columns it is 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplying before dividing limits integer truncation to one step. With spacing
                // 10 and 3 columns, column 1 gets left 10 - 10/3 = 7 and right 20/3 = 6.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // With edges, only the first row gets top spacing and every item gets bottom
                // spacing. Without edges, every row except the first gets top spacing instead.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
