/*
 * Base activity for the OBD screens. It binds to the CmdScheduler service while started and
 * listens for two broadcasts. The connection broadcast is fanned out to the registered
 * OBDConnectionLiveObserver list and the data-updated broadcast to the DataObserver list. It saves
 * a Bundle naming the last shown screen to a private file and can relaunch that screen once a
 * protocol is established. Call order matters: onCreate builds lazyLiveObserver before onResume
 * binds it, onStart registers the receivers that onStop unregisters, and shared connection state
 * is always read from the ConnectionContext singleton.
 */
package com.selletra.pro.gui.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selletra.pro.GeneralInterface;
import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.pojo.FavCommandPojo;
import com.selletra.pro.gui.activity.obd_base.DataObserver;
import com.selletra.pro.gui.activity.obd_base.OBDConnectionLiveObserver;
import com.selletra.pro.gui.dialog.AboutDialog;
import com.selletra.pro.gui.view.LazyLiveObserver;
import com.selletra.pro.helper.StoreHelperServices;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.ConnectionStateBroadcastReceiver;
import com.selletra.pro.util.CountryUtil;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.adapters.Mode01.CombinedCmd;
import com.selletra.pro.util.adapters.Mode01.SingleCmd;
import com.selletra.pro.util.adapters.Mode01.Widget;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Subclasses supply the service connection and can override isStrong, canStartLastBundle and
 * checkGPSAndStartLastCommand to change how the activity reacts to disconnects and reconnects.
 */
public abstract class MyActivity extends BaseActivity implements GeneralInterface,
        LazyLiveObserver.OnConnectionStateChangedListener {


    /**
     * Extra key that saveLastBundle writes the activity name under and startLastBundle reads back
     * to pick which activity to launch.
     */
    private static final String CLASS_NAME = "last_class";
    /**
     * Action that connectionReceiver listens for; its intents carry an int "state" extra and, for
     * some states, a "value" text extra.
     */
    public static final String BROADCAST_KEY_CONNECTION = "com.selletra.pro.connection";
    private static final int TOUCH_STATE_REST = 0;
    private static String tag = "MyActivity";
    private static boolean showNoGpsError = false;


    /**
     * Set in onCreate, so it is null before the activity has been created.
     */
    private Account account;


    /**
     * Returns null until onCreate has run.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Created in onCreate, then bound in onResume and unbound in onPause, so it only receives
     * connection events while the activity is in the foreground.
     */
    private LazyLiveObserver lazyLiveObserver;

    /**
     * Every entry gets each connection event from connectionReceiver; addAll does not check for
     * duplicates, so an observer bound twice is notified twice.
     */
    private List<OBDConnectionLiveObserver> transportObservers = new ArrayList<>();

    /**
     * Replaced on every onStart by createAndRegisterReceiver and unregistered in onStop.
     */
    private BroadcastReceiver connectionReceiver;
    private BroadcastReceiver dataReceiver;

    /**
     * Each observer is called by dataReceiver with the vehicle type text from the data-updated
     * broadcast.
     */
    private List<DataObserver> dataObservers = new ArrayList<>();


    /**
     * Stops the command scheduler; used on disconnect and on the failure states of the connection
     * broadcast.
     */
    private void btDisConnect() {
        CmdScheduler.stopCMDScheduler(MyActivity.this);

    }


    /**
     * The base class always reports true.
     */
    public boolean checkImportantPermissions() {
        return true;
    }

    /**
     * The first time through, it marks the prompt as shown and asks for location permission. Later
     * calls never prompt and only run the country check when permission is already held. In both
     * paths, generateAdsSrc runs on the main thread after checkUkraine returns, whatever boolean
     * that check gives back.
     */
    protected void checkUAADS() {
        if (!SharedPreferencesManager.isPermissionLocaleShow(getApplicationContext())) {
            // The flag is set before the request, so the prompt appears at most once even if the
            // user denies it.
            SharedPreferencesManager.setPermissionLocaleShown(getApplicationContext(), true);
            if (RuntimePermissionUtils.requestLocationPermissions(this)) {
                // defer postpones checkUkraine until subscription, so it runs on the new thread
                // instead of the caller's. onErrorReturn turns a failure into a quiet end of the
                // stream, because doOnNext is upstream and never sees the fallback value.
                Observable.defer(() -> Observable.just(CountryUtil.checkUkraine(getApplicationContext())))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(aBoolean -> OBDCardoctorApplication.generateAdsSrc(MyActivity.this))
                        .onErrorReturn(throwable -> false)
                        .subscribe();
            }
        } else {
            // On later launches nothing is requested; the work only runs if permission was granted
            // earlier.
            if (RuntimePermissionUtils.hasLocationPermission(getApplicationContext())) {
                Observable.defer(() -> Observable.just(CountryUtil.checkUkraine(getApplicationContext())))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(aBoolean -> OBDCardoctorApplication.generateAdsSrc(this))
                        .onErrorReturn(throwable -> false)
                        .subscribe();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields must exist before onResume, which binds lazyLiveObserver immediately.
        account = Account.getInstance(this);
        lazyLiveObserver = new LazyLiveObserver(this);
    }



    /**
     * Brings each new observer up to the current connection state before adding it, so a late
     * binder does not miss earlier events. TypeState ids are ordered, so any id above
     * DEVICE_CONNECTING means at least device-connected. For example, in CONNECTED the observer
     * gets "protocol <name>" and setProtocolDone; in a state above DEVICE_CONNECTING but not
     * CONNECTED it gets the same message and updateConnectionStateDeviceConnected; in
     * DEVICE_CONNECTING it gets the connecting update; anything lower gets
     * updateConnectionStateDisconnect.
     */
    protected void bindTransportObserver(OBDConnectionLiveObserver... observer) {
        if (ConnectionContext.getConnectionContext().getTypeState().getId() > ConnectionContext.TypeState.DEVICE_CONNECTING.getId()) {
            for (OBDConnectionLiveObserver obdConnectionLiveObserver : observer) {
                if (ConnectionContext.getConnectionContext().getTypeState().getId() == ConnectionContext.TypeState.CONNECTED.getId()) {
                    obdConnectionLiveObserver.message(getResources().getString(R.string.protocol) + " " + ConnectionContext.getConnectionContext().getProtocol());
                    obdConnectionLiveObserver.setProtocolDone();
                } else if (obdConnectionLiveObserver != null) {
                    obdConnectionLiveObserver.message(getResources().getString(R.string.protocol) + " " + ConnectionContext.getConnectionContext().getProtocol());
                    obdConnectionLiveObserver.updateConnectionStateDeviceConnected();
                }
            }
        } else if (ConnectionContext.getConnectionContext().getTypeState().getId() == ConnectionContext.TypeState.DEVICE_CONNECTING.getId()) {
            for (OBDConnectionLiveObserver obdConnectionLiveObserver : observer) {
                if (obdConnectionLiveObserver != null) {
                    obdConnectionLiveObserver.updateConnectionStateDeviceConnecting();
                }
            }
        } else {
            for (OBDConnectionLiveObserver obdConnectionLiveObserver : observer) {
                if (obdConnectionLiveObserver != null) {
                    obdConnectionLiveObserver.updateConnectionStateDisconnect();
                }
            }
        }
        // Observers are added only after the state sync, and every passed element is appended,
        // including a repeat of one already bound.
        transportObservers.addAll(Arrays.asList(observer));

    }

    /**
     * Unlike transport observers, these are not synced on binding; they only see broadcasts that
     * arrive afterwards.
     */
    protected void bindDataObserver(DataObserver... observer) {
        dataObservers.addAll(Arrays.asList(observer));
    }

    protected void unBindTransportObserver(OBDConnectionLiveObserver... observer) {
        // removeAll drops every occurrence of each given observer, including duplicates from
        // repeated binds.
        transportObservers.removeAll(Arrays.asList(observer));
    }

    protected void unBindDataObserver(DataObserver... observer) {
        dataObservers.removeAll(Arrays.asList(observer));
    }


    /**
     * When false, the activity closes on disconnect, both at receiver registration and on state 5;
     * a subclass returning true stays open.
     */
    protected boolean isStrong() {
        return false;
    }

    protected void createAndRegisterReceiver() {
        // finish() does not return early, so the receivers below are still registered and are
        // later released by onStop.
        if (!isStrong() && (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.DISCONNECT)) {
            finish();
        }
        final IntentFilter intentFilter = new IntentFilter(BROADCAST_KEY_CONNECTION);

        connectionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "state" extra yields -1, which matches no case and is ignored.
                int state = intent.getIntExtra("state", -1);
                // connection state events
                switch (state) {
                    // EVENT_TRY_CONNECTION is acted on only while the context is above DISCONNECT: observers
                    // switch to connecting and are shown the "value" text.
                    case CmdScheduler.EVENT_TRY_CONNECTION:
                        if (ConnectionContext.getConnectionContext().getTypeState().getId() > ConnectionContext.TypeState.DISCONNECT.getId()) {
                            String msg = intent.getStringExtra("value");
                            for (OBDConnectionLiveObserver obdConnectionLiveObserver : transportObservers) {
                                obdConnectionLiveObserver.updateConnectionStateDeviceConnecting();
                                obdConnectionLiveObserver.message(msg);
                            }
                            Logger.debug(MyActivity.this,tag,"EVENT_TRY_CONNECTION");
                        }

                        break;
                    // EVENT_TRY_INIT_PROTOCOL forwards each protocol attempt's text to every observer.
                    case CmdScheduler.EVENT_TRY_INIT_PROTOCOL:
                        String msg = intent.getStringExtra("value");
                        for (OBDConnectionLiveObserver obdConnectionLiveObserver : transportObservers) {
                            obdConnectionLiveObserver.tryProtocol(msg);
                        }
                        break;
                    // EVENT_DONE_CONNECTION marks the device as connected, sets the application-wide
                    // isActiveConsol flag and refreshes the adapter.
                    case CmdScheduler.EVENT_DONE_CONNECTION:
                        OBDCardoctorApplication.isActiveConsol = true;
                        for (OBDConnectionLiveObserver obdConnectionLiveObserver : transportObservers) {
                            obdConnectionLiveObserver.updateConnectionStateDeviceConnected();
                        }
                        updateAdapter();
                        Logger.debug(MyActivity.this,tag,"EVENT_DONE_CONNECTION");
                        break;

                    // EVENT_DONE_INIT_PROTOCOL means the protocol is ready. The per-session adapter-warning ignore
                    // flag is reset, so the warning can appear again on the next EVENT_INIT_PROTOCOL_FAIL.
                    // Observers are then marked done and checkGPSAndStartLastCommand may relaunch
                    // the last screen.
                    case CmdScheduler.EVENT_DONE_INIT_PROTOCOL:
                        ConnectionContext.getConnectionContext().setIgnoreV21AdapterWarning(false);
                        updateAdapter();
                        for (OBDConnectionLiveObserver obdConnectionLiveObserver : transportObservers) {
                            obdConnectionLiveObserver.setProtocolDone();
                        }
                        MyActivity.this.checkGPSAndStartLastCommand();
                        break;

                    // EVENT_DISCONNECT stops the scheduler first, then tells observers about the
                    // disconnect, and closes the activity unless isStrong returns true.
                    case CmdScheduler.EVENT_DISCONNECT:
                        btDisConnect();
                        for (OBDConnectionLiveObserver obdConnectionLiveObserver : transportObservers) {
                            obdConnectionLiveObserver.updateConnectionStateDisconnect();
                        }
                        if (!isStrong()) {
                            MyActivity.this.finish();
                        }
                        break;
                    // EVENT_CONNECTING_FAIL picks the dialog type from the connection mode: "0" gives WIFI and
                    // any other value gives BT; the scheduler is stopped before the dialog is
                    // shown.
                    case CmdScheduler.EVENT_CONNECTING_FAIL:
                        AboutDialog ad;
                        if (ConnectionStateBroadcastReceiver.getConnectionMode(MyActivity.this).equalsIgnoreCase("0")) {
                            ad = new AboutDialog(MyActivity.this, "", AboutDialog.Type.WIFI);
                        } else {
                            ad = new AboutDialog(MyActivity.this, "", AboutDialog.Type.BT);
                        }
                        btDisConnect();
                        ad.show();
                        break;
                    // EVENT_INIT_PROTOCOL_FAIL stops the scheduler up front only in mode "0". The adapter warning
                    // dialog appears only if the adapter is flagged as terrible and the warning
                    // has not been ignored this session; otherwise an INIT_P AboutDialog is shown
                    // and the scheduler is stopped.
                    case CmdScheduler.EVENT_INIT_PROTOCOL_FAIL:
                        if (ConnectionStateBroadcastReceiver.getConnectionMode(MyActivity.this).equalsIgnoreCase("0")) {
                            btDisConnect();
                        }
                        if (ConnectionContext.getConnectionContext().isAdapterTerrible() && !ConnectionContext.getConnectionContext().isIgnoreV21AdapterWarning()) {
                            View checkBoxView = View.inflate(MyActivity.this, R.layout.checkbox_view, null);

                            TextView tv = (TextView) checkBoxView.findViewById(R.id.text_under_checkbox);
                            // Links inside the TextView only respond to taps with
                            // LinkMovementMethod set.
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(ResourcesUtils.fromHtml("<a href=" + getString(R.string.forum_url) + "> " + getString(R.string.forum) + "</a>"));
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.this);

                            // Rebuilt from the JSON stored under "last_bad_connection", with an
                            // empty default, so it may be null; every use below checks for that.
                            final ConnectionContext current = ConnectionContext.getConnectionContext(PreferenceManager.getDefaultSharedPreferences(MyActivity.this).getString("last_bad_connection", ""));
                            builder.setTitle(getString(R.string.adapter21WarningTitle));
                            builder.setView(checkBoxView);
                            builder.setMessage(getString(R.string.adapter21Warning))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        // Yes records the click and checkbox state on current,
                                        // stamps the time and writes it back as JSON with a
                                        // synchronous commit. A ticked box also sets the permanent
                                        // ignore. The session ignore flag is always set, so a
                                        // repeated EVENT_INIT_PROTOCOL_FAIL skips this dialog until EVENT_DONE_INIT_PROTOCOL resets
                                        // it.
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                            boolean isChecked = ((CheckBox) checkBoxView.findViewById(R.id.checkbox)).isChecked();
                                            if (current != null) {

                                                current.warningAdapter("ClickPositive");
                                                current.warningAdapter("checked " + isChecked);
                                                Gson gson = new Gson();
                                                current.saveTime();
                                                FirebaseCrash.log("toJson MyActivity 1");
                                                PreferenceManager.getDefaultSharedPreferences(MyActivity.this).edit().putString("last_bad_connection", gson.toJson(current)).commit();
                                            }
                                            if (isChecked) {
                                                ConnectionContext.getConnectionContext().setIgnorePermanentV21AdapterWarning(MyActivity.this);
                                            }
                                            ConnectionContext.getConnectionContext().setIgnoreV21AdapterWarning(true);
                                            MyActivity.this.connectionDefault();
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        // No records the click and saves current, but leaves the
                                        // ignore flag alone, so the dialog appears again on the
                                        // next EVENT_INIT_PROTOCOL_FAIL.
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (current != null) {

                                                current.warningAdapter("ClickNegative");
                                                Gson gson = new Gson();
                                                current.saveTime();
                                                FirebaseCrash.log("toJson MyActivity 2");
                                                PreferenceManager.getDefaultSharedPreferences(MyActivity.this).edit().putString("last_bad_connection", gson.toJson(current)).commit();
                                            }
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();

                            // The "show" event is recorded before the dialog is displayed, so it
                            // comes before any click event in current.
                            if (current != null) {
                                current.warningAdapter("show");
                            }
                            alert.show();
                        } else {
                            ad = new AboutDialog(MyActivity.this, "", AboutDialog.Type.INIT_P);
                            ad.show();
                            btDisConnect();
                        }
                        break;
                    // EVENT_TIMEOUT hands the connection-failure dialog off to
                    // ConnectionStateBroadcastReceiver.
                    case CmdScheduler.EVENT_TIMEOUT:
                        ConnectionStateBroadcastReceiver.showConnectionFailDialog(MyActivity.this);
                        break;
                }
            }

        };
        registerReceiver(connectionReceiver, intentFilter);

        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is missing, observers receive null.
                String type = intent.getStringExtra("diagnostic_vehicle_type");
                for (DataObserver dataObserver : dataObservers) {
                    dataObserver.updatedValue(type);
                }
            }
        };
        // Uses its own action, so data updates never reach the connection switch above.
        final IntentFilter diagnosticFilter = new IntentFilter("com.selletra.pro.data_updated");
        registerReceiver(dataReceiver, diagnosticFilter);
    }

    private void connectionDefault() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For this request code the activity closes when the result is empty, as after a
            // cancelled request, or the first permission is denied; only the first result is
            // checked.
            case RuntimePermissionUtils.REQUEST_CODE_ASK_STORAGE_PERMISSION: {
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every return to the foreground, before the observer sync.
        StoreHelperServices.init(this);
        // Binding here re-syncs lazyLiveObserver with the current connection state each time the
        // activity resumes.
        bindTransportObserver(lazyLiveObserver);
    }

    @Override
    protected void onPause() {

        super.onPause();


        // Unbinding here stops connection events from reaching lazyLiveObserver while the activity
        // is paused.
        unBindTransportObserver(lazyLiveObserver);
    }


    /**
     * A null connection means the activity neither binds nor unbinds the scheduler service.
     */
    @Override
    protected abstract ServiceConnection getServiceConnection();

    @Override
    protected void onStart() {
        super.onStart();
        if (getServiceConnection() != null) {
            // A bind failure is logged and swallowed, so the receivers below are still registered.
            try {
                final Intent intent = new Intent(this.getApplicationContext(), CmdScheduler.class);
                // Without BIND_AUTO_CREATE this bind does not create the service; it only connects
                // to a running one. BIND_NOT_FOREGROUND keeps it from being raised to foreground
                // priority.
                this.bindService(intent, getServiceConnection(), Context.BIND_NOT_FOREGROUND);
            } catch (Exception ignore) {
                Logger.error(this.getApplicationContext(), tag, "Ups, onResume exception", ignore);
            }
        }

        // Registered on every start, paired with the unregister calls in onStop.
        this.createAndRegisterReceiver();

    }

    @Override
    protected void onStop() {
        try {
            // An unbind failure is logged and the receivers are still unregistered below.
            if (getServiceConnection() != null) this.unbindService(getServiceConnection());
        } catch (Exception ignore) {
            Logger.error(this.getApplicationContext(), tag, "unbindService(cmdSchedulerConnection)", ignore);
        }
        super.onStop();

        if (connectionReceiver != null) {
            this.unregisterReceiver(connectionReceiver);
        }
        if (dataReceiver != null) {
            this.unregisterReceiver(dataReceiver);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setShowAsAction_ALWAYS(MenuItem menuItem) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }


    /**
     * Mutates the caller's intent by turning it into a MAIN/LAUNCHER start before launching.
     */
    public void selfStartActivity(Intent i) {
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        super.startActivity(i);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case 1:
                String helpMsg = null;
                helpMsg.toString();
                break;

            default:
                break;
        }
        // Returning false reports the item as not handled here.
        return false;
    }

    /**
     * Writes the bundle to "savedBundle" in the private "data" directory, replacing any earlier
     * file. The bundle is flattened to Parcel bytes and then stored as one serialized byte array,
     * the format startLastBundle reads back. A null bundle becomes an empty one, so the activity
     * name is still saved.
     */
    protected void saveLastBundle(Bundle bundle, String activityName) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        File filename = new File(this.getDir("data", Context.MODE_PRIVATE), "savedBundle");
        FileOutputStream fileOut = null;
        ObjectOutputStream oos = null;

        // This key is added to the caller's bundle object itself.
        bundle.putString(CLASS_NAME, activityName);
        try {
            fileOut = new FileOutputStream(filename);
            oos = new ObjectOutputStream(fileOut);

            Parcel p = Parcel.obtain();
            bundle.writeToParcel(p, 0);
            byte[] data = p.marshall();

            oos.writeObject(data);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even if the write failed; startLastBundle only launches when this flag is false.
        SharedPreferencesManager.setEmptyLastComand(getApplicationContext(), false);
    }

    @Override
    public void onConnectionStarted() {
        // updateSpinner runs here only while the car spinner is enabled.
        if (this.getCarSpinner().isEnabled()) {
            updateSpinner();
        }
    }

    @Override
    public void onDisconnected() {
        // Here updateSpinner runs only while the car spinner is disabled, the opposite of
        // onConnectionStarted.
        if (!this.getCarSpinner().isEnabled()) {
            updateSpinner();
        }
    }

    /**
     * Inner class, so its dialog uses the enclosing activity as context. show() applies the title
     * and item list from the stored resource ids right before displaying, which overrides any
     * earlier setTitle or setItems call. A tap passes the item index and the stored what object to
     * handleItemClick.
     */
    public abstract class MyChoiseDialogBuilder extends android.app.AlertDialog.Builder {
        int titleResId = 0;
        int itemsResId = 0;
        Object what;

        public MyChoiseDialogBuilder(int titleResId, int itemsResId, Object what) {
            super(MyActivity.this);
            this.what = what;
            this.titleResId = titleResId;
            this.itemsResId = itemsResId;
        }

        @Override
        public android.app.AlertDialog show() {
            this.setTitle(titleResId);

            this.setItems(itemsResId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleItemClick(dialog, which, MyChoiseDialogBuilder.this.what);
                }
            });

            return super.show();
        }

        public abstract void handleItemClick(DialogInterface dialog, int which, Object what);

    }

    /**
     * Like MyChoiseDialogBuilder, but with OK and cancel buttons. show() sets the message and both
     * buttons itself, each forwarding the stored what object to its abstract handler.
     */
    public abstract class MyConfirmDialogBuilder extends android.app.AlertDialog.Builder {
        int confirmationMsgResId = 0;
        Object what = null;

        public MyConfirmDialogBuilder(int confirmationMsgResId, Object what) {
            super(MyActivity.this);
            this.confirmationMsgResId = confirmationMsgResId;
            this.what = what;
        }

        @Override
        public android.app.AlertDialog show() {
            this.setMessage(confirmationMsgResId);
            this.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    handleOnPositiveClick(dialog, whichButton, MyConfirmDialogBuilder.this.what);
                }
            });
            this.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    handleOnNegativeClick(dialog, whichButton, MyConfirmDialogBuilder.this.what);
                }
            });
            return super.show();
        }

        public abstract void handleOnPositiveClick(DialogInterface dialog, int whichButton, Object what);

        public abstract void handleOnNegativeClick(DialogInterface dialog, int whichButton, Object what);

    }


    @Override
    public void onProtocolDone() {

    }

    /**
     * Called once the protocol is set up; by default only calls checkLastActivity().
     */
    protected void checkGPSAndStartLastCommand() {
        // Reached from connection state 4 after the protocol is set up.
        checkLastActivity();
    }

    /**
     * Relaunches the last screen only when canStartLastBundle allows and the "auto_start_cmd"
     * preference is true, defaulting to false. Any exception during the relaunch removes
     * "lastActivity" from the preferences instead of propagating.
     */
    protected void checkLastActivity() {
        if (canStartLastBundle()) {
            try {
                this.checkLastActivity(prefs().getBoolean("auto_start_cmd", false));
            } catch (Exception ignore) {
                prefs().edit().remove("lastActivity").commit();

            }
        }
    }

    /**
     * Subclasses can return false to stop the automatic relaunch.
     */
    protected boolean canStartLastBundle() {
        return true;
    }

    /**
     * Relaunches the saved screen only when the flag is true; otherwise it does nothing.
     */
    private void checkLastActivity(boolean isNeedStartLastCommand) {
        if (isNeedStartLastCommand) {
            startLastBundle();

        }
    }


    protected void startFavCommand(FavCommandPojo favCommandPojo) {
        if (favCommandPojo != null) {
            // Type 1 starts a single command, 2 a combined one and 3 a widget; null input or any
            // other type does nothing.
            switch (favCommandPojo.getCommandType()) {
                case 1:
                    new SingleCmd().startItem(favCommandPojo.getCmdId(), this);
                    break;
                case 2:
                    new CombinedCmd().startItem(favCommandPojo.getCmdId(), this);
                    break;
                case 3:
                    new Widget().startItem(favCommandPojo.getCmdId(), this);
                    break;
            }
        }
    }

    /**
     * Reverses saveLastBundle. A missing file returns at once, and read failures leave bundle
     * null, so nothing is launched. The target defaults to CommandActivity when the saved name is
     * absent or not one of the listed names.
     */
    protected void startLastBundle() {
        Bundle bundle = null;
        File filename = new File(this.getDir("data", Context.MODE_PRIVATE), "savedBundle");
        if (!filename.exists()) {
            return;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(filename);
            ois = new ObjectInputStream(fis);
            byte[] data = (byte[]) ois.readObject();

            Parcel parcel = Parcel.obtain();
            // unmarshall leaves the read position at the end, so the rewind below is needed or
            // readBundle would find no data.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            bundle = parcel.readBundle();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bundle != null) {
            if (bundle == null) {
                return;
            }

            Intent theIntent = new Intent(this, CommandActivity.class);
            String lastActivityName = bundle.getString(CLASS_NAME);

            // The default is "1" when no connection mode has been stored.
            String conMode = PreferenceManager.getDefaultSharedPreferences(this).getString("connection_mode", "1");
            if (lastActivityName != null) {
                switch (lastActivityName) {
                    case "LEDCounterActivity":
                        theIntent = new Intent(this, LEDCounterActivity.class);
                        break;
                    case "SpeedometerActivity":
                        theIntent = new Intent(this, SpeedometerActivity.class);
                        break;
                    case "BarIndicatorActivity":
                        theIntent = new Intent(this, BarIndicatorActivity.class);
                        break;

                    case "CommandActivityText":
                        theIntent = new Intent(this, CommandActivityText.class);
                        break;
                    case "AccelerationActivity":
                        theIntent = new Intent(this, AccelerationActivity.class);
                        break;
                    case "EconomyActivity":
                        // With connection mode "4" the EconomyActivity relaunch is skipped
                        // entirely, not replaced by the default target.
                        if (conMode.equals("4")) return;
                        theIntent = new Intent(this, EconomyActivity.class);
                        break;

                }
            }

            // Copies every saved entry into the intent according to its runtime type; the first
            // matching test wins. For example, a String value is caught by the CharSequence test,
            // and Serializable and Parcelable only catch values no earlier test matched.
            for (String key : bundle.keySet()) {
                if (bundle.get(key) instanceof ArrayList<?>) {
                    ArrayList<CharSequence> lst = (ArrayList<CharSequence>) bundle.get(key);
                    theIntent.putExtra(key, lst);
                }
                if (bundle.get(key) instanceof Long) {
                    theIntent.putExtra(key, (Long) bundle.get(key));
                } else if (bundle.get(key) instanceof Long[]) {
                    theIntent.putExtra(key, (Long[]) bundle.get(key));
                } else if (bundle.get(key) instanceof Float) {
                    theIntent.putExtra(key, (Float) bundle.get(key));
                } else if (bundle.get(key) instanceof Float[]) {
                    theIntent.putExtra(key, (Float[]) bundle.get(key));
                } else if (bundle.get(key) instanceof CharSequence) {
                    theIntent.putExtra(key, (CharSequence) bundle.get(key));
                } else if (bundle.get(key) instanceof Bundle) {
                    theIntent.putExtra(key, (Bundle) bundle.get(key));
                } else if (bundle.get(key) instanceof Byte[]) {
                    theIntent.putExtra(key, (Byte[]) bundle.get(key));
                } else if (bundle.get(key) instanceof Byte) {
                    theIntent.putExtra(key, (Byte) bundle.get(key));
                } else if (bundle.get(key) instanceof Character) {
                    theIntent.putExtra(key, (Character) bundle.get(key));
                } else if (bundle.get(key) instanceof Character[]) {
                    theIntent.putExtra(key, (Character[]) bundle.get(key));
                } else if (bundle.get(key) instanceof String) {
                    theIntent.putExtra(key, (String) bundle.get(key));
                } else if (bundle.get(key) instanceof String[]) {
                    theIntent.putExtra(key, (String[]) bundle.get(key));
                } else if (bundle.get(key) instanceof Integer) {
                    theIntent.putExtra(key, (Integer) bundle.get(key));
                } else if (bundle.get(key) instanceof Integer[]) {
                    theIntent.putExtra(key, (Integer[]) bundle.get(key));
                } else if (bundle.get(key) instanceof Double) {
                    theIntent.putExtra(key, (Double) bundle.get(key));
                } else if (bundle.get(key) instanceof Double[]) {
                    theIntent.putExtra(key, (Double[]) bundle.get(key));
                } else if (bundle.get(key) instanceof Boolean) {
                    theIntent.putExtra(key, (Boolean) bundle.get(key));
                } else if (bundle.get(key) instanceof Boolean[]) {
                    theIntent.putExtra(key, (Boolean[]) bundle.get(key));
                } else if (bundle.get(key) instanceof Serializable) {
                    theIntent.putExtra(key, (Serializable) bundle.get(key));
                } else if (bundle.get(key) instanceof Parcelable) {
                    theIntent.putExtra(key, (Parcelable) bundle.get(key));
                }
            }
            // The launch is held back while the empty-last-command flag is set; saveLastBundle
            // clears that flag.
            if (!SharedPreferencesManager.isEmptyLastComand(getApplicationContext())) {
                startActivity(theIntent);
            }

        }
    }


}
