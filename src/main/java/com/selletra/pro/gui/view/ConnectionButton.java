/*
 * A home-screen button starts or ends a vehicle-adapter connection and mirrors the shared
 * connection state in its title, subtitle and tint. The owner calls init with an activity and a
 * life observer before the first click. A click either shows a no-GPS alert or runs
 * connectionDefault, which launches the connection wizard, shows a WiFi confirm dialog, starts
 * ConnectionUtils.tryConnect, or disconnects. Every OBDConnectionLiveObserver callback funnels
 * into updateStatus, which re-enables the button and picks the connect or disconnect view from
 * ConnectionContext's state. ColorIndicatorView pushes colors through colorChanged, and dialog
 * answers come back through onConfirm and onNeutral.
 */
package com.selletra.pro.gui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.activity.main_screen.connection.ConnectionFactory;
import com.selletra.pro.gui.activity.main_screen.connection.IDoConnect;
import com.selletra.pro.gui.activity.main_screen.connection.LifeObserver;
import com.selletra.pro.gui.activity.main_screen.connection.VinliNetConnectionHelper;
import com.selletra.pro.gui.activity.obd_base.OBDConnectionLiveObserver;
import com.selletra.pro.gui.dialog.DialogHelper;
import com.selletra.pro.gui.fragment.wizard.ConfirmDialog;
import com.selletra.pro.gui.fragment.wizard.WizardScreenCreator;
import com.selletra.pro.util.ConnectionUtils;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.TryConnectCallback;
import com.selletra.pro.util.WifiDeviceExplorer;
import com.selletra.pro.util.WifiUtils;
import com.selletra.pro.util.adapters.adapter_entities.Device;

public class ConnectionButton extends FrameLayout implements OBDConnectionLiveObserver, ColorObserver, ConfirmDialog.OnButtonClickListener<Device> {

    private final String tag = getClass().getName();
    private View colorIndicator;
    private TextView title;
    private TextView subTitle;
    private ColorIndicatorView colorIndicatorView;
    FragmentActivity activity;
    /**
     * Set by connectionDefault when it disables the button; updateStatus forces the button enabled
     * again while fewer than 5000 ms have passed since this time.
     */
    private long disabledTime;
    private LifeObserver lifeObserver;
    /**
     * Resolved from resources while field initializers run, before the constructor body;
     * setProtocolDone paints colorConnected onto the indicator.
     */
    int colorConnected = getResources().getColor(R.color.green_3);
    int colorDisconnected = getResources().getColor(R.color.orange_cd);
    int colorConnecting = getResources().getColor(R.color.gray_cd);
    /**
     * Base color that colorChanged blends each indicator color with; opaque gray unless init is
     * called with isLight, which swaps in a translucent white.
     */
    int bgrColor = Color.argb(255, 155, 155, 155);
    View connect;
    RelativeLayout.LayoutParams disConParams;
    RelativeLayout.LayoutParams conParams;
    /**
     * Set by the tryConnect success callback or by updateViewOnDisconnect, cleared on tryConnect
     * error; newIntent forwards to it only when it is a started VinliNetConnectionHelper.
     */
    @Nullable
    private IDoConnect connectionHelper;

    public ConnectionButton(Context context) {
        super(context);
        setUpView();
    }

    public ConnectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView();
    }

    public ConnectionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpView();
    }

    private void setUpView() {
        // The layout is attached to this frame, and root_conn is its inner container; colorChanged
        // looks root_conn up again to tint its background.
        connect = LayoutInflater.from(getContext()).inflate(R.layout.connect_btn, this, true).findViewById(R.id.root_conn);
        title = connect.findViewById(R.id.home_item_title);
        colorIndicator = connect.findViewById(R.id.color_indicator);
        subTitle = connect.findViewById(R.id.home_item_description);
        colorIndicatorView = connect.findViewById(R.id.home_item_color_indicator);
        // colorChanged uses only the views found above and bgrColor, so color updates work even
        // before init is called.
        colorIndicatorView.subscribeColorChange(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Must run before the button is clicked, because the click handler and connectionDefault use
     * activity and lifeObserver.
     */
    public void init(FragmentActivity activity, LifeObserver lifeObserver, boolean isLight) {
        this.activity = activity;
        if (isLight) {
            bgrColor = Color.argb(200, 255, 255, 255);
        }
        this.lifeObserver = lifeObserver;
        setOnClickListener(v -> {
            // Parsed as disconnected AND (permission request returned false OR GPS provider off)
            // AND mode "4". Only then does the alert appear, and its callback does nothing. Every
            // other case goes to connectionDefault, including a connected state, which
            // disconnects.
            if (ConnectionContext.getConnectionContext().isDisconnected()
                    && (!RuntimePermissionUtils.requestLocationPermissions(activity)
                    || !((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
                    && getConnectionMode().equals("4")) {
                DialogHelper.buildAlertMessageNoGps(activity, () -> {
                });
            } else {
                connectionDefault();
            }
        });
    }

    public void setLifeObserver(LifeObserver lifeObserver) {
        this.lifeObserver = lifeObserver;
    }

    /**
     * The timestamp is committed synchronously on every call, even when the button is disabled and
     * the method returns at once.
     */
    public void connectionDefault() {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putLong("lastTimeConnect", System.currentTimeMillis()).commit();
        // Guards against double taps: while a previous attempt keeps the button disabled, a new
        // call does nothing else.
        if (!isEnabled()) {
            return;
        }
        // Each branch below decides when the button comes back: the wizard branch at once, the
        // dialog branch through updateStatus, and the tryConnect branch through its Runnable.
        disabledTime = System.currentTimeMillis();
        setEnabled(false);
        setClickable(false);
        if (ConnectionContext.getConnectionContext().isDisconnected()) {
            if (shouldLaunchConnectionWizard()) {
                // The wizard runs in its own activity, so the button is re-enabled immediately.
                WizardActivity.start(getContext(), WizardScreenCreator.getAllTags(WizardScreenCreator.CONNECTION_WIZARD), false, false);
                setEnabled(true);
                setClickable(true);
            } else {
                Device device = ConnectionContext.getDevice(getContext());
                // Device type TYPE_WIFI takes the WiFi route. The dialog is shown only when the WiFi
                // explorer is enabled and either the phone has no WiFi connection, or the SSID is
                // not saved and the device is not the current unknown-network device. Because &&
                // binds tighter than ||, the "not on WiFi" case alone is enough.
                if (device != null && device.getType() == Device.TYPE_WIFI && WifiDeviceExplorer.getInstance(3, getContext()).isEnabled() && (!WifiUtils.isConnectedToWifi(getContext()) || !WifiUtils.isSavedSSID(getContext(), device.getName()) && !device.isCurrentUnknownNetworkDevice())) {

                    // connectedToWifi sets the dialog's shape. On WiFi it offers Connect, Cancel
                    // and Settings, with the current network as data. Off WiFi it offers Settings
                    // and Cancel, with no neutral button and null data.
                    boolean connectedToWifi = WifiUtils.isConnectedToWifi(getContext());
                    String currentNetworkSSID = WifiUtils.getCurrentNetworkSSID(getContext());
                    String deviceSSID = device.getName();
                    String confirmButtonName = connectedToWifi ? getContext().getString(R.string.btnConnect) : getContext().getString(R.string.menu_settings);
                    String cancelButtonName = getContext().getString(R.string.cancel);
                    String neutralButtonName = connectedToWifi ? getContext().getString(R.string.menu_settings) : null;

                    CharSequence message = connectedToWifi ?
                            ResourcesUtils.fromHtml(String.format(getContext().getString(R.string.message_current_wifi_network), currentNetworkSSID, deviceSSID, confirmButtonName, deviceSSID))
                            :
                            ResourcesUtils.fromHtml(String.format(getContext().getString(R.string.message_current_wifi_network_wizard), deviceSSID));
                    String address = WifiUtils.getCurrentNetworkBSSID(getContext());
                    // Null data tells onConfirm to open WiFi settings. Otherwise the current SSID
                    // and BSSID are wrapped as a TYPE_WIFI device, and confirming saves it and
                    // reruns connectionDefault.
                    Device dialogData = connectedToWifi ? new Device(currentNetworkSSID, address, Device.TYPE_WIFI) : null;

                    ConfirmDialog<Device> dialog = ConfirmDialog.newInstance(getContext().getString(R.string.attention), message, confirmButtonName, cancelButtonName, neutralButtonName, dialogData);
                    dialog.setListener(this);
                    dialog.show(activity.getSupportFragmentManager(), "confirm_dialog");
                    // disabledTime was set moments earlier, so updateStatus's 5-second rule always
                    // re-enables the button while the dialog is open.
                    updateStatus();
                } else {
                    // Showing the disconnect view first lets the user see the attempt as in
                    // progress and cancel it.
                    setDisconnectView();
                    // The Runnable restores clicking once tryConnect calls it; the callback keeps
                    // the resulting helper so that newIntent can reach it.
                    ConnectionUtils.getInstance(getContext()).tryConnect(activity, null, lifeObserver, new Runnable() {
                        @Override
                        public void run() {
                            setClickable(true);
                            setEnabled(true);
                        }
                    }, new TryConnectCallback() {
                        @Override
                        public void success(IDoConnect result) {
                            connectionHelper = result;
                        }

                        @Override
                        public void error() {
                            connectionHelper = null;
                        }
                    });

                }
            }

        } else {
            // Any state other than disconnected makes the click a disconnect.
            btDisConnect();
        }
    }

    public void setText(@StringRes int text) {
        setTitle(getResources().getString(text));
    }

    public void setText(String text) {
        title.setText(text);
    }

    private void setTitle(@StringRes int text) {
        setTitle(getResources().getString(text));
    }

    private void setTitle(String text) {
        title.setText(text);
    }

    private void setSubTitle(@StringRes int text) {
        setSubTitle(getResources().getString(text));
    }

    /**
     * Always shows the subtitle. Null becomes an empty string, and the literal "none" becomes the
     * default guide text.
     */
    private void setSubTitle(String text) {
        this.subTitle.setVisibility(VISIBLE);
        String defStatus = "start initial guide";
        if (text == null) {
            text = "";
        }
        if (text.equals("none")) {
            text = defStatus;
        }
        subTitle.setText(text);
    }

    /**
     * The mode defaults to "1". Modes "0", "1" and "2" check the WiFi_device, btdevice and
     * BLE_device preferences, and the wizard is needed only when the matching preference is
     * absent. Any other mode, such as "4", never asks for the wizard.
     */
    public boolean shouldLaunchConnectionWizard() {
        boolean shouldShowWizard = true;
        String mode = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("connection_mode", "1");
        switch (mode) {
            case "0":
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("WiFi_device", null) != null) {
                    shouldShowWizard = false;
                }
                break;
            case "2":
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("BLE_device", null) != null) {
                    shouldShowWizard = false;
                }
                break;
            case "1":
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("btdevice", null) != null) {
                    shouldShowWizard = false;
                }
                break;
            default:
                shouldShowWizard = false;
                break;
        }
        return shouldShowWizard;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; the cast throws ClassCastException
     * if that activity is not a FragmentActivity.
     */
    private FragmentActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    private String getConnectionMode() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("connection_mode", "1");
    }

    /**
     * Outside mode "0", a disabled button is always re-enabled here. In mode "0" it stays disabled
     * while the state is DEVICE_CONNECTING, unless disabledTime is under 5000 ms old. A state at
     * or above DEVICE_CONNECTING shows the disconnect view; a lower state shows the connect view.
     */
    private void updateStatus() {
        if (!isEnabled() && (!getConnectionMode().equalsIgnoreCase("0") || ConnectionContext.getConnectionContext().getTypeState().getId() < ConnectionContext.TypeState.DEVICE_CONNECTING.getId())) {
            setEnabled(true);
            setClickable(true);
        } else if (getConnectionMode().equalsIgnoreCase("0") && ConnectionContext.getConnectionContext().getTypeState().getId() == ConnectionContext.TypeState.DEVICE_CONNECTING.getId()) {
            setEnabled(false);
            setClickable(false);

        }
        if (disabledTime + 5000 > System.currentTimeMillis()) {
            setEnabled(true);
            setClickable(true);
        }


        if (ConnectionContext.getConnectionContext().getTypeState().getId() >= ConnectionContext.TypeState.DEVICE_CONNECTING.getId()) {
            setDisconnectView();
        } else {
            setConnectView();
        }
    }

    /**
     * The subtitle shows the stored device's display name, and conParams is applied only if
     * something has set it.
     */
    public void setConnectView() {
        String deviceName = ConnectionContext.getDisplayableDeviceName(getContext());
        setTitle(R.string.btnConnect);
        setSubTitle(deviceName);
        if (conParams != null) setLayoutParams(conParams);
        invalidate();
    }

    public void setDisconnectView() {
        setTitle(R.string.btnDisconnect);
        setSubTitle((String) null);
        if (disConParams != null) setLayoutParams(disConParams);
        invalidate();
    }

    /**
     * After disconnecting, a fresh helper is fetched from ConnectionFactory, so connectionHelper
     * is not left pointing at the old one.
     */
    public void btDisConnect() {
        ConnectionUtils.getInstance(getContext()).disconnect();
        updateViewOnDisconnect();
    }

    private void updateViewOnDisconnect() {
        setConnectView();
        connectionHelper = ConnectionFactory.getHelperConnector(getContext(), lifeObserver);
    }

    /**
     * Like every observer callback here, this ignores its argument and recomputes the view from
     * ConnectionContext.
     */
    @Override
    public void tryProtocol(int number) {
        updateStatus();
    }

    @Override
    public void tryProtocol(String number) {
        updateStatus();
    }

    /**
     * Besides refreshing, this also paints the indicator strip with colorConnected.
     */
    @Override
    public void setProtocolDone() {
        updateStatus();
        colorIndicator.setBackgroundColor(colorConnected);
    }

    @Override
    public void setProtocolFail() {
        updateStatus();
    }

    @Override
    public void updateConnectionStateDisconnect() {
        updateStatus();
    }

    @Override
    public void updateConnectionStateDeviceConnecting() {
        updateStatus();
    }

    @Override
    public void updateConnectionStateDeviceConnected() {
        updateStatus();
    }

    @Override
    public void message(String msg) {
        updateStatus();
    }

    /**
     * The instanceof test already excludes null. A new intent reaching the host activity is handed
     * to a running VinliNet helper, which then retries its transport-level connection.
     */
    public void newIntent(Intent intent) {
        if (connectionHelper != null && connectionHelper instanceof VinliNetConnectionHelper && ((VinliNetConnectionHelper) connectionHelper).isStarted()) {
            ((VinliNetConnectionHelper) connectionHelper).setIntent(intent);
            connectionHelper.connectTransportLevel();
        }
    }

    /**
     * Each channel is the midpoint of bgrColor and the new color, since iterator is 50 of 100. For
     * example, base gray (155,155,155) with pure red (255,0,0) gives r=(155*50+255*50)/100=205 and
     * g=b=7750/100=77. The result is forced opaque and tints root_conn's background with SRC_IN.
     */
    @Override
    public void colorChanged(int color) {
        colorIndicator.setBackgroundColor(color);
        int animationReverseSpeed = 100;
        int iterator = 50;

        int aBase = Color.alpha(bgrColor);
        int rBase = Color.red(bgrColor);
        int gBase = Color.green(bgrColor);
        int bBase = Color.blue(bgrColor);

        int aState = Color.alpha(color);
        int rState = Color.red(color);
        int gState = Color.green(color);
        int bState = Color.blue(color);

        int aResult = (aBase * (animationReverseSpeed - iterator) + aState * iterator) / animationReverseSpeed;
        int rResult = (rBase * (animationReverseSpeed - iterator) + rState * iterator) / animationReverseSpeed;
        int gResult = (gBase * (animationReverseSpeed - iterator) + gState * iterator) / animationReverseSpeed;
        int bResult = (bBase * (animationReverseSpeed - iterator) + bState * iterator) / animationReverseSpeed;

        int colorBGRResult = Color.argb(255, rResult, gResult, bResult);

        findViewById(R.id.root_conn).getBackground().setColorFilter(colorBGRResult, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Null data comes from the off-WiFi dialog, whose confirm button is Settings. Otherwise the
     * current network becomes the stored device and the connection is retried.
     */
    @Override
    public void onConfirm(Device data) {
        if (data == null) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            ConnectionContext.saveDevice(getContext(), data);
            connectionDefault();
        }
    }

    /**
     * Nothing to undo here, because updateStatus already re-enabled the button when the dialog was
     * shown.
     */
    @Override
    public void onCancel() {

    }

    /**
     * The neutral button exists only in the on-WiFi dialog.
     */
    @Override
    public void onNeutral() {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }


}
