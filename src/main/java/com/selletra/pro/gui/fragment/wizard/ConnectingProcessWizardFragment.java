/*
 * Drives the wizard step that connects to the chosen vehicle adapter and shows progress. When the
 * step opens, onOpen reads the device from ConnectionContext, picks a matching hardware explorer,
 * registers the broadcast receiver and starts an attempt through tryCreateConnection, unless a
 * connection already existed or the screen was rotated. Callbacks from the scheduler
 * (onStateChanged), the hardware explorers (onEnabled, onDisabled, hardwareDisabled) and the Wi-Fi
 * explorer (onConnected) feed into setState and tryCreateConnection, with Wi-Fi attempts deferred
 * through a Handler runnable. onClose removes the listeners and disconnects unless the screen is
 * rotating, the user is leaving or a connection exists. The device field is kept in instance state
 * so a recreated fragment can tell whether the device changed.
 */
package com.selletra.pro.gui.fragment.wizard;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.activity.main_screen.connection.LifeObserver;
import com.selletra.pro.gui.view.ConnectionStatusView;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.BluetoothDeviceExplorer;
import com.selletra.pro.util.ConnectionStateBroadcastReceiver;
import com.selletra.pro.util.ConnectionUtils;
import com.selletra.pro.util.DeviceExplorer;
import com.selletra.pro.util.GpsDeviceExplorer;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.WifiDeviceExplorer;
import com.selletra.pro.util.WifiUtils;
import com.selletra.pro.util.adapters.adapter_entities.Device;

public class ConnectingProcessWizardFragment extends WizardFragment implements LifeObserver,
        ConfirmDialog.OnButtonClickListener, WifiDeviceExplorer.OnNetworkConnectedListener, ConnectionStateBroadcastReceiver.ConnectionStateListener {

    /**
     * Bundle key under which the current device is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    public static final String DEVICE = "device";
    /**
     * Delay before the Wi-Fi runnable tries to connect after the phone joins a network in
     * onConnected.
     */
    public static final int CONNECTION_DELAY_MILLIS = 1000;

    private FloatingActionButton buttonBack;
    private FloatingActionButton buttonRetry;
    private FloatingActionButton buttonLeave;
    private ConnectionStatusView connectionStatusView;

    /**
     * Set just before leave() so a following onClose keeps the connection open; onClose resets it
     * at its end.
     */
    private boolean isLeaving;

    /**
     * Last device this step worked with; onOpen compares it with the one in ConnectionContext to
     * decide whether to drop the old connection.
     */
    @Nullable
    private Device device;
    @Nullable
    private DeviceExplorer explorer;

    /**
     * True when a connection already existed at onOpen; then no immediate attempt is made, and
     * event code 6 in onStateChanged triggers one reconnect and clears it.
     */
    private boolean shouldReconnect;

    private ConnectionStateBroadcastReceiver receiver;
    private ConnectionUtils connectionUtils;
    private Handler handler;

    /**
     * Posted with a delay once Wi-Fi is up; it removes any other pending copy of itself and
     * connects only if a device is known and the scheduler has not started.
     */
    private final Runnable wifiConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(wifiConnectionRunnable);
            if (device != null && !CmdScheduler.isStarted) {
                Log.e("connecting","on connected ");
                tryCreateConnection();
            }
        }
    };

    public static ConnectingProcessWizardFragment newInstance() {

        Bundle args = new Bundle();

        ConnectingProcessWizardFragment fragment = new ConnectingProcessWizardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the dialog asking the user to join the device's Wi-Fi network, with the device name
     * formatted into an HTML message. The device is the payload, so onConfirm sees a Device and
     * opens the explorer's settings screen. The current SSID is only logged.
     */
    public static ConfirmDialog<Device> getWifiConfirmDialog(Context context, Device device) {
        String currentNetworkSSID = WifiUtils.getCurrentNetworkSSID(context);
        Log.e("connecting","show dialog "+currentNetworkSSID);
        String deviceSSID = device.getName();
        String confirm = context.getString(R.string.menu_settings);
        String cancel = context.getString(R.string.cancel);
        CharSequence message = ResourcesUtils.fromHtml(String.format(context.getString(R.string.message_current_wifi_network_wizard), deviceSSID));
        return ConfirmDialog.newInstance(context.getString(R.string.attention), message, confirm, cancel,
                null, device);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the device is restored; the connection helpers and Handler are created anew each
        // time.
        if (savedInstanceState != null) {
            device = (Device) savedInstanceState.getSerializable(DEVICE);
        }
        connectionUtils = ConnectionUtils.getInstance(getActivity());
        receiver = new ConnectionStateBroadcastReceiver(getActivity(), this);
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connecting_process, container, false);
        connectionStatusView = (ConnectionStatusView) view.findViewById(R.id.connection_status_view);
        buttonBack = (FloatingActionButton) view.findViewById(R.id.fab_back);
        buttonRetry = (FloatingActionButton) view.findViewById(R.id.fab_retry);
        buttonLeave = (FloatingActionButton) view.findViewById(R.id.fab_leave);
        buttonLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked before leave() so onClose does not disconnect the working connection.
                isLeaving = true;
                ((WizardActivity) getActivity()).leave();
            }
        });
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WizardActivity) getActivity()).show("start_9");
            }
        });
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry needs a device; with none set the button does nothing.
                if (device != null) {
                    tryCreateConnection();
                }
            }
        });
        return view;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        // The device from ConnectionContext replaces the saved field; a null device only shows the
        // back button and starts no listening or attempt.
        Device device = ConnectionContext.getDevice(getActivity());
        explorer = getExplorer(device);
        updateView(device);
        if (device != null) {
            receiver.register(this);

            if (explorer != null) {
                explorer.startListenState(this);
            }

            // Read before any disconnect below, so an existing live link postpones the attempt
            // until the scheduler reports event code 6.
            shouldReconnect = ConnectionContext.getConnectionContext().isConnected();

            // A different device, or the first open while the field is still null, drops any
            // existing connection before the field is replaced.
            if (!device.equals(this.device)) {
                connectionUtils.disconnect();
            }

            this.device = device;

            // wasRotated prevents a second attempt after a configuration change.
            if (!shouldReconnect && !wasRotated()) {
                Log.e("connecting","on open");
                tryCreateConnection();
            }
        }
    }

    @Override
    public void onClose(boolean isRotating) {
        super.onClose(isRotating);
        // Cancels a pending Wi-Fi attempt so it can't fire after the step is closed.
        handler.removeCallbacks(wifiConnectionRunnable);

        if (explorer != null && explorer.isStateChangeListening()) {
            explorer.stopListenState();
        }

        // Disconnects only on a real close: not on rotation, not when leaving the wizard, and not
        // once connected.
        if (!isRotating && !isLeaving && !ConnectionContext.getConnectionContext().isConnected()) {
            connectionUtils.disconnect();
            setState(ConnectionStatusView.STATE_NONE);
        }

        if (receiver.isRegistered()) {
            receiver.unregister();
        }
        isLeaving = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DEVICE, device);
        super.onSaveInstanceState(outState);
    }

    /**
     * Entry point for every connection attempt; an open confirm dialog is dismissed first, and
     * nothing happens unless ConnectionContext reports disconnected.
     */
    private void tryCreateConnection() {
        dismissWifiDialog();
        if(ConnectionContext.getConnectionContext().isDisconnected()) {
            boolean shouldTryConnect = true;
            // TYPE_WIFI is a Wi-Fi device: the phone must be on the device's network first
            if (device != null && device.getType() == Device.TYPE_WIFI) {
                // When Wi-Fi is enabled but the phone is on no Wi-Fi network, or on one whose
                // saved SSIDs don't include the device name while the device isn't flagged as the
                // current unknown network, the user is asked to switch networks instead of
                // connecting.
                if (WifiDeviceExplorer.getInstance(Device.TYPE_WIFI, getActivity()).isEnabled() && (
                        !WifiUtils.isConnectedToWifi(getActivity()) ||
                                (!WifiUtils.isSavedSSID(getActivity(), device.getName()) && !device.isCurrentUnknownNetworkDevice()))) {
                    Log.e("connecting", "wifi connect");
                    setState(ConnectionStatusView.STATE_DISCONNECTED);
                    ConfirmDialog<Device> dialog = getWifiConfirmDialog(getActivity(), device);
                    // commitAllowingStateLoss lets this run from callbacks that may arrive after
                    // the fragment's state was saved.
                    getChildFragmentManager().beginTransaction().add(dialog, "confirm_dialog").commitAllowingStateLoss();
                    shouldTryConnect = false;
                }
            }
            if (shouldTryConnect) {
                Log.e("connecting","try connect");
                connectionUtils.tryConnect(this, this);
            }
        }
    }

    private void dismissWifiDialog() {
        // Both dialog kinds share the "confirm_dialog" tag, so this also closes an open hardware
        // permission dialog.
        ConfirmDialog fragment = (ConfirmDialog) getChildFragmentManager().findFragmentByTag("confirm_dialog");
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the multiple-permissions request leads to a new attempt, whatever the grant results
        // are.
        switch (requestCode) {
            case RuntimePermissionUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                if (device != null) {
                    Log.e("connecting","requested permission");
                    tryCreateConnection();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void discard() {
        connectionUtils.disconnect();
    }

    @Override
    public void hardwareDisabled(String type) {
        setState(ConnectionStatusView.STATE_DISCONNECTED);
        boolean needShowDialog = false;
        if (device != null) {
            // maps the disabled hardware code to the device type it affects
            switch (type) {
                case "0":
                    needShowDialog = device.getType() == Device.TYPE_WIFI;
                    break;
                case "1":
                    needShowDialog = device.getType() == Device.TYPE_BT;
                    break;
                case "2":
                    needShowDialog = device.getType() == Device.TYPE_BLE;
                    break;
                case "4":
                    needShowDialog = device.getType() == Device.TYPE_GPS;
                    break;
            }
        }
        if(needShowDialog && explorer != null)
            showHardwarePermissionDialog(device, explorer);
    }

    /**
     * Wi-Fi and GPS devices get their own message and any other type the Bluetooth one; the
     * explorer id is the payload checked in onConfirm, and an existing dialog with the same tag is
     * removed in the same transaction so only one is shown.
     */
    private void showHardwarePermissionDialog(Device device, DeviceExplorer explorer) {
        String message = device.getType() == Device.TYPE_WIFI ? getString(R.string.wifi_alert_permission) : device.getType() == Device.TYPE_GPS ?
                getString(R.string.gpsWarningDialog) : getString(R.string.bt_alert_permission);
        int permissionType = explorer.getId();
        ConfirmDialog<Integer> dialog = ConfirmDialog.newInstance(null, message, getString(R.string.ok), getString(R.string.cancel), null, permissionType);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("confirm_dialog");
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.add(dialog, "confirm_dialog").commitAllowingStateLoss();
    }

    @Override
    public void done() {
        setState(ConnectionStatusView.STATE_CONNECTING);
    }

    @Override
    public void onEnabled(DeviceExplorer explorer) {
        if(device!=null) {
            Log.e("connecting","enabled");
            // Non-Wi-Fi devices connect at once; a Wi-Fi device waits 3000 ms for the phone to
            // join a network, re-posting the runnable so only one attempt is pending.
            if (device.getType() != Device.TYPE_WIFI) {
                tryCreateConnection();
            } else {
                setState(ConnectionStatusView.STATE_CONNECTING_WIFI);
                handler.removeCallbacks(wifiConnectionRunnable);
                handler.postDelayed(wifiConnectionRunnable, 3000);
            }
        }
    }

    @Override
    public void onDisabled(DeviceExplorer explorer) {
        // Any disabled explorer drops the connection, but the dialog appears only for the explorer
        // this step is using, compared by reference.
        connectionUtils.disconnect();
        setState(ConnectionStatusView.STATE_DISCONNECTED);
        if (device != null && this.explorer == explorer) {
            showHardwarePermissionDialog(device, this.explorer);
        }
    }

    @Override
    public void onConfirm(Object data) {
        // Opens hardware settings when the payload is this explorer's id, from the permission
        // dialog, or a Device, from the Wi-Fi dialog.
        if ((explorer != null && data.equals(explorer.getId())) || data instanceof Device) {
            startActivity(explorer.getSettingsIntent(getActivity()));
        }
    }

    @Override
    public void onCancel() {
        ((WizardActivity) getActivity()).show("start_9");
    }

    @Override
    public void onNeutral() {

    }

    private void updateView(@Nullable Device device) {
        connectionStatusView.setDevice(device);
        // The back button shows only when no device is set; the view's current state is reapplied
        // so the retry and leave buttons match it.
        buttonBack.setVisibility(device == null ? View.VISIBLE : View.GONE);
        setState(connectionStatusView.getState());
    }

    @Nullable
    private DeviceExplorer getExplorer(@Nullable Device device) {
        if (device != null) {
            // Types TYPE_BT and TYPE_BLE share the Bluetooth explorer with id TYPE_BT; an unknown type yields null,
            // and no listening or permission dialog follows.
            switch (device.getType()) {
                case Device.TYPE_BT:
                case Device.TYPE_BLE:
                    return BluetoothDeviceExplorer.getInstance(Device.TYPE_BT, getActivity());
                case Device.TYPE_WIFI:
                    return WifiDeviceExplorer.getInstance(Device.TYPE_WIFI, getActivity());
                case Device.TYPE_GPS:
                    return GpsDeviceExplorer.getInstance(Device.TYPE_GPS, getActivity());
            }
        }
        return null;
    }

    @Override
    public void onStateChanged(int prevState, String message) {
        // Connection-start and protocol-start events also show the scheduler's message; done,
        // disconnect, timeout and failure events only refresh from ConnectionContext.
        switch (prevState) {
            case CmdScheduler.EVENT_TRY_CONNECTION:
                setStatus(message);
                updateStatus();
                break;
            case CmdScheduler.EVENT_TRY_INIT_PROTOCOL:
                setStatus(message);
                updateStatus();
                break;
            case CmdScheduler.EVENT_DONE_CONNECTION:
                updateStatus();
                break;
            case CmdScheduler.EVENT_DONE_INIT_PROTOCOL:
                updateStatus();
                break;
            case CmdScheduler.EVENT_DISCONNECT:
            case CmdScheduler.EVENT_TIMEOUT:
                updateStatus();
                break;
            // Event code 6 performs the postponed reconnect at most once per open, and only while
            // the scheduler is stopped.
            case 6:
                if(!CmdScheduler.isStarted && shouldReconnect) {
                    Log.e("connecting","reconnect");
                    tryCreateConnection();
                    shouldReconnect = false;
                }
                break;
            case CmdScheduler.EVENT_CONNECTING_FAIL:
                updateStatus();
                break;
        }
    }

    private void setState(int state) {
        connectionStatusView.setState(state);
        // Retry is visible only in the failed state STATE_DISCONNECTED; the leave button appears animated only in
        // state STATE_CONNECTED and is hidden otherwise.
        buttonRetry.setVisibility(state == ConnectionStatusView.STATE_DISCONNECTED ? View.VISIBLE : View.GONE);
        if (state == ConnectionStatusView.STATE_CONNECTED) {
            buttonLeave.setVisibility(View.VISIBLE);
            // The leave button starts at zero scale, zero alpha and -700 degrees, then animates
            // over 800 ms to full size, upright and opaque.
            ViewCompat.setScaleX(buttonLeave, 0.0F);
            ViewCompat.setScaleY(buttonLeave, 0.0F);
            ViewCompat.setRotation(buttonLeave, -700.0F);
            ViewCompat.setAlpha(buttonLeave, 0.0F);
            ViewCompat.animate(buttonLeave).scaleY(1.0F).scaleX(1.0F).alpha(1.0F).rotation(0.0F).setDuration(800L)
                    .setInterpolator(new FastOutSlowInInterpolator()).start();
        } else {
            buttonLeave.setVisibility(View.GONE);
        }
    }

    private void setStatus(String status) {
        connectionStatusView.setStatus(status);
    }

    /**
     * Disconnected shows retry; connected shows leave plus the protocol name, or an empty status
     * when none is known, and sets the application's isActiveMainList flag. Any other state leaves
     * the view unchanged.
     */
    private void updateStatus() {
        if (ConnectionContext.getConnectionContext().isDisconnected()) {
            Logger.debug(getActivity(), "ConnProcWizardFragment", "TypeState DISCONNECTED");
            setState(ConnectionStatusView.STATE_DISCONNECTED);

        } else if (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) {
            setState(ConnectionStatusView.STATE_CONNECTED);
            String protocol = ConnectionContext.getConnectionContext().getProtocol();
            if (protocol != null) {
                setStatus("Protocol " + protocol);
            } else {
                setStatus("");
            }
            OBDCardoctorApplication.isActiveMainList=true;
        }
    }

    @Override
    public void onConnected(WifiInfo wifiInfo, NetworkInfo networkInfo) {
        Log.e("connecting","connected");
        dismissWifiDialog();
        setState(ConnectionStatusView.STATE_CONNECTING_WIFI);
        handler.removeCallbacks(wifiConnectionRunnable);
        handler.postDelayed(wifiConnectionRunnable, CONNECTION_DELAY_MILLIS);
    }

    @Override
    public void onEmptyResult() {

    }
}
