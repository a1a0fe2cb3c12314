/*
 * Turns broadcasts whose states are the CmdScheduler event constants into UI reactions for one
 * activity. A screen builds it with its activity and optional fragment, calls register with a
 * listener, and pairs that with unregister, which drops the listener. For each known state the
 * receiver may first disconnect or open a dialog, then passes the same state and value on. Unknown
 * states are ignored. The bad-adapter dialog can also start a new connection through
 * ConnectionUtils using the stored fragment and listener.
 */
package com.selletra.pro.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.main_screen.connection.LifeObserver;
import com.selletra.pro.gui.dialog.AboutDialog;
import com.selletra.pro.gui.dialog.DialogHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

/**
 * Handles "com.selletra.pro.connection" broadcasts that carry an int state and a string value. It
 * shows dialogs, disconnects and forwards each event to the listener.
 */
public class ConnectionStateBroadcastReceiver extends BroadcastReceiver {

    /**
     * Log tag for both Log.e and Logger.debug.
     */
    public static final String TAG = "WizardConnReceiver";
    public static final String STATE = "state";
    public static final String VALUE = "value";

    public interface ConnectionStateListener extends LifeObserver {
        void onStateChanged(int state, String value);
    }

    /**
     * Matches only this action, and the intent carries its data as STATE and VALUE extras under
     * the keys above.
     */
    private final IntentFilter filter = new IntentFilter("com.selletra.pro.connection");
    private boolean isRegistered;
    private FragmentActivity activity;
    @Nullable
    private ConnectionStateListener listener;

    @Nullable
    private Fragment fragment;

    private final ConnectionUtils connectionUtils;

    public ConnectionStateBroadcastReceiver(FragmentActivity activity,
                                            @Nullable Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // Shared ConnectionUtils, used both to disconnect and to retry from the adapter warning
        // dialog.
        connectionUtils = ConnectionUtils.getInstance(activity);
    }

    public void register(ConnectionStateListener listener) {
        this.listener = listener;
        // The listener is stored first, so it is already in place when events start arriving.
        activity.registerReceiver(this, filter);
        isRegistered = true;
    }

    public void unregister() {
        // unregisterReceiver throws if this receiver is not registered, and isRegistered lets
        // callers check first.
        activity.unregisterReceiver(this);
        isRegistered = false;
        listener = null;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 matches no case, so an intent without a state does nothing.
        int state = intent.getIntExtra(STATE, -1);
        String value = intent.getStringExtra(VALUE);
        Log.e(TAG, state + " " + value);
        switch (state) {
            case CmdScheduler.EVENT_TRY_CONNECTION:
                // EVENT_TRY_CONNECTION is forwarded only while the connection has moved beyond
                // DISCONNECT.
                if (ConnectionContext.getConnectionContext().getTypeState().getId()
                    > ConnectionContext.TypeState.DISCONNECT.getId()) {
                    Logger.debug(activity, TAG, "EVENT_TRY_CONNECTION");
                    notifyListener(state, value);
                }
                break;
            case CmdScheduler.EVENT_TRY_INIT_PROTOCOL:
                notifyListener(state, value);
                break;
            case CmdScheduler.EVENT_DONE_CONNECTION:
                Logger.debug(activity, TAG, "EVENT_DONE_CONNECTION");
                // Sets a global application flag before the listener hears of the connection.
                OBDCardoctorApplication.isActiveConsol = true;
                notifyListener(state, value);
                break;
            case CmdScheduler.EVENT_DONE_INIT_PROTOCOL:
                // Clears the session-only warning skip, so a later init failure on a bad adapter
                // shows the warning again.
                ConnectionContext.setIgnoreV21AdapterWarning(false);
                Logger.debug(activity, TAG, "EVENT_DONE_INIT_PROTOCOL");
                // The GPS check runs before the listener is told that the protocol is ready.
                showNoGpsDialog();
                notifyListener(state, value);
                break;
            case CmdScheduler.EVENT_DISCONNECT:
                disconnect();
                notifyListener(state, value);
                break;
            case CmdScheduler.EVENT_CONNECTING_FAIL:
                // Disconnects before showing the failure dialog and notifying.
                disconnect();
                showConnectionFailDialog(activity);
                notifyListener(state, value);
                break;
            case CmdScheduler.EVENT_INIT_PROTOCOL_FAIL:
                // In connection mode "0" the link is dropped at once, whatever follows.
                if (getConnectionMode(activity).equalsIgnoreCase("0")) {
                    disconnect();
                }

                // A bad adapter gets the warning dialog and the link is left to the user's answer.
                // Otherwise the init-protocol dialog is shown and the link is dropped.
                if (ConnectionContext.getConnectionContext().isAdapterTerrible()
                        && !ConnectionContext.getConnectionContext().isIgnoreV21AdapterWarning()) {
                    showBadAdapterDialog();
                } else {
                    showInitProtocolDialog();
                    disconnect();
                }
                notifyListener(state, value);
                break;
            // Forwarded unchanged with no other action.
            case 6:
                notifyListener(state, value);
                break;
            case CmdScheduler.EVENT_TIMEOUT:
                // Shows the failure dialog but, unlike EVENT_CONNECTING_FAIL, does not disconnect.
                showConnectionFailDialog(activity);
                notifyListener(state, value);
                break;
        }
    }

    private void showInitProtocolDialog() {
        AboutDialog ad = new AboutDialog(activity, "", AboutDialog.Type.INIT_P);
        ad.show();
    }

    private void showBadAdapterDialog() {
        View checkBoxView = View.inflate(activity, R.layout.checkbox_view, null);
        TextView tv = (TextView) checkBoxView.findViewById(R.id.text_under_checkbox);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ResourcesUtils.fromHtml("<a href=" + activity.getString(R.string.forum_url)+ "> " + activity.getString(R.string.forum) +  "</a>"));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Restored from the JSON saved under "last_bad_connection", with "" when nothing is saved.
        // Every use below checks it for null.
        final ConnectionContext current = ConnectionContext.getConnectionContext(
                PreferenceManager.getDefaultSharedPreferences(activity).getString("last_bad_connection", ""));
        builder.setTitle(activity.getString(R.string.adapter21WarningTitle));
        builder.setView(checkBoxView);
        builder.setMessage(activity.getString(R.string.adapter21Warning))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                        boolean isChecked = checkBox.isChecked();
                        if (current != null) {
                            current.warningAdapter("ClickPositive");
                            current.warningAdapter("checked " + isChecked);
                            Gson gson = new Gson();
                            current.saveTime();
                            FirebaseCrash.log("toJson LAST_BAD_CONNECTION 3");
                            // commit writes synchronously, so the record is stored before any
                            // reconnect below.
                            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                    .putString("last_bad_connection", gson.toJson(current))
                                    .commit();
                        }

                        // A checked box makes the skip permanent, and the line after it makes the
                        // skip last for this session either way.
                        if (isChecked) {
                            ConnectionContext.getConnectionContext().setIgnorePermanentV21AdapterWarning(activity);
                        }

                        ConnectionContext.setIgnoreV21AdapterWarning(true);
                        // If disconnected and a listener is present, this retries with this
                        // screen's fragment and listener. If still connected, it disconnects
                        // instead. With no listener, as after unregister, nothing is retried.
                        if (ConnectionContext.getConnectionContext().isDisconnected()) {
                            if (listener != null)
                                connectionUtils.tryConnect(
                                        activity,
                                        fragment,
                                        listener);
                        } else {
                            disconnect();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The "no" answer is saved the same way but leaves the connection as it
                        // is.
                        if (current != null) {
                            current.warningAdapter("ClickNegative");
                            Gson gson = new Gson();
                            current.saveTime();
                            FirebaseCrash.log("toJson LAST_BAD_CONNECTION 4");
                            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                    .putString("last_bad_connection", gson.toJson(current))
                                    .commit();
                        }
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        if (current != null) {
            current.warningAdapter("show");
        }
        alert.show();
    }

    public static void showConnectionFailDialog(Activity activity) {
        AboutDialog ad;
        // getConnectionMode defaults to "1", so the BT dialog is shown unless mode "0" is saved.
        if (getConnectionMode(activity).equalsIgnoreCase("0")) {
            ad = new AboutDialog(activity, "", AboutDialog.Type.WIFI);
        } else {
            ad = new AboutDialog(activity, "", AboutDialog.Type.BT);
        }
        ad.show();
    }

    private void disconnect() {
        connectionUtils.disconnect();
    }

    private void showNoGpsDialog() {
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Shows nothing when GPS is on, or when the enable_gps_rec_key preference (default true)
        // is off.
        boolean isGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPS
                && PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.enable_gps_rec_key), true)) {
            try {
                RuntimePermissionUtils.requestLocationPermissions(activity);
                DialogHelper.buildAlertMessageNoGps(activity, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Read fresh from the default preferences on each call. It is static so
     * showConnectionFailDialog works without an instance.
     */
    public static String getConnectionMode(Context activity) {
        return PreferenceManager
                .getDefaultSharedPreferences(activity)
                .getString("connection_mode", "1");
    }


    private void notifyListener(int state, String message) {
        // Null before register and after unregister, and events are dropped then.
        if (listener != null) {
            listener.onStateChanged(state, message);
        }
    }
}
