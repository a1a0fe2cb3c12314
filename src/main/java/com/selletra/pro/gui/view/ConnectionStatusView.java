/*
 * A status panel for one device connection: setDevice fills the device name, address and type
 * icon, and setState sets the state caption and drives a blinking icon. While the state is
 * connecting, blinkRunnable toggles the active icon on a Handler every BLINK_PERIOD ms. States
 * that are not connecting cancel that loop, and so does detaching the view. Child views are looked
 * up in onFinishInflate, so setDevice and setState need that to have run first. The status text,
 * state and device are saved into a Bundle and replayed through the same setters on restore.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.adapters.adapter_entities.Device;

public class ConnectionStatusView extends RelativeLayout {

    /**
     * Values for setState; any other int matches no case, so it is stored and returned by getState
     * but leaves the screen unchanged.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECTING_WIFI = 3;
    public static final int STATE_DISCONNECTED = -1;
    /**
     * Milliseconds between blink toggles, so one full off-and-on cycle of the active icon takes
     * 1500 ms.
     */
    public static final int BLINK_PERIOD = 750;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; renaming one means
     * state saved under the old key is read back as a default.
     */
    public static final String STATUS = "status";
    public static final String STATE = "state";
    public static final String SUPER_STATE = "super_state";
    public static final String DEVICE = "device";

    private TextView connectingStatus;
    private TextView connectingState;
    private TextView deviceName;
    private TextView deviceAddress;
    private ImageView connectionImageActive;
    private ImageView connectionImageInactive;
    private String status;
    private int state;
    @Nullable
    private Device device;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private Handler handler = new Handler();

    /**
     * Flips the active icon between VISIBLE and INVISIBLE and reposts itself, forming a loop that
     * runs until removeCallbacks is called.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (connectionImageActive.getVisibility() == VISIBLE) {
                hideActiveImage();
            } else {
                showActiveImage();
            }
            // Reposting from inside run keeps the blink going; removing this line would make the
            // icon toggle only once.
            handler.postDelayed(blinkRunnable, BLINK_PERIOD);
        }
    };

    public ConnectionStatusView(Context context) {
        super(context);
        // Starting at STATE_NONE means the first setState(STATE_CONNECTING) sees a previous state
        // that is not connecting, so it starts the blink loop.
        this.state = STATE_NONE;
        initView(context);
    }

    public ConnectionStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.state = STATE_NONE;
        initView(context);
    }

    public ConnectionStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.state = STATE_NONE;
        initView(context);
    }

    private void showActiveImage() {
        connectionImageActive.setVisibility(VISIBLE);
    }

    private void hideActiveImage() {
        connectionImageActive.setVisibility(INVISIBLE);
    }

    /**
     * Inflates the layout with this view as parent, so the children become direct content of this
     * RelativeLayout.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.connection_status_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        connectingStatus = (TextView) findViewById(R.id.connecting_status);
        connectingState = (TextView) findViewById(R.id.connecting_state);
        deviceName = (TextView) findViewById(R.id.device_name);
        deviceAddress = (TextView) findViewById(R.id.device_address);
        connectionImageActive = (ImageView) findViewById(R.id.connection_image_active);
        connectionImageInactive = (ImageView) findViewById(R.id.connection_image_inactive);
    }

    public void setDevice(@Nullable Device device) {
        this.device = device;
        // Both icons and the address are cleared first, so a device with no icon type or a null
        // device leaves nothing from the previous device on screen.
        connectionImageActive.setVisibility(INVISIBLE);
        connectionImageInactive.setVisibility(INVISIBLE);
        deviceAddress.setText("");
        // Zero means no icon; only types TYPE_BT to TYPE_GPS set one, so any other type shows name and address
        // without an icon.
        int deviceResId = 0;

        if (device != null) {
            switch (device.getType()) {
                case Device.TYPE_BT:
                    deviceResId = R.drawable.ic_bluetooth_white_48dp;
                    break;
                case Device.TYPE_BLE:
                    deviceResId = R.drawable.ic_bluetooth_white_48dp;
                    break;
                case Device.TYPE_WIFI:
                    deviceResId = R.drawable.ic_wifi_white_48dp;
                    break;
                case Device.TYPE_GPS:
                    deviceResId = R.drawable.ic_gps_fixed_white_48dp;
                    break;
            }
        }

        if (device == null) {
            deviceName.setText(getContext().getString(R.string.select_device));
        } else {
            deviceName.setText(device.getName());
            // For the current unknown network device the address stays empty from the reset above,
            // and only the name is shown.
            if (!device.isCurrentUnknownNetworkDevice()) {
                deviceAddress.setText(device.getAddress());
            }
        }

        // Only the inactive icon is made visible here; the active one stays INVISIBLE until
        // setState shows it or the blink loop toggles it.
        if (deviceResId > 0) {
            connectionImageActive.setImageResource(deviceResId);
            connectionImageInactive.setImageResource(deviceResId);
            connectionImageInactive.setVisibility(VISIBLE);
        }
    }

    public void setStatus(String status) {
        this.status = status;
        connectingStatus.setText(status);
    }

    /**
     * The previous state is kept so that the connecting cases can tell whether a blink loop is
     * already running.
     */
    public void setState(int state) {
        int prevState = this.state;
        this.state = state;

        switch (state) {
            case STATE_DISCONNECTED:
                handler.removeCallbacks(blinkRunnable);
                hideActiveImage();
                connectingState.setText(R.string.disconnected);
                setStatus("");
                break;
            case STATE_NONE:
                handler.removeCallbacks(blinkRunnable);
                hideActiveImage();
                connectingState.setText("");
                setStatus("");
                break;
            case STATE_CONNECTING:
                // Moving between CONNECTING and CONNECTING_WIFI keeps the running loop and its
                // rhythm; from any other state the loop is cleared and started fresh, so two loops
                // never run at once.
                if (prevState != STATE_CONNECTING && prevState != STATE_CONNECTING_WIFI) {
                    handler.removeCallbacks(blinkRunnable);
                    handler.postDelayed(blinkRunnable, BLINK_PERIOD);
                }
                connectingState.setText(R.string.connecting);
                break;
            case STATE_CONNECTED:
                // Stops blinking and leaves the active icon steadily visible.
                handler.removeCallbacks(blinkRunnable);
                showActiveImage();
                connectingState.setText(R.string.connected);
                break;
            case STATE_CONNECTING_WIFI:
                if (prevState != STATE_CONNECTING && prevState != STATE_CONNECTING_WIFI) {
                    handler.removeCallbacks(blinkRunnable);
                    handler.postDelayed(blinkRunnable, BLINK_PERIOD);
                }
                connectingState.setText(R.string.connecting_wifi_network);
                setStatus("");
                break;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        bundle.putString(STATUS, status);
        bundle.putInt(STATE, state);
        bundle.putSerializable(DEVICE, device);
        return bundle;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending blink posts are removed before detaching, so the runnable does not keep
        // reposting for a view that is off screen.
        handler.removeCallbacks(blinkRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            int state_ = bundle.getInt(STATE);
            String status = bundle.getString(STATUS);
            Device device = (Device) bundle.getSerializable(DEVICE);
            setDevice(device);
            // setState comes before setStatus because the disconnected, none and Wi-Fi connecting
            // cases clear the status; in the reverse order the restored status would be wiped.
            setState(state_);
            setStatus(status);
            // The parameter is replaced with the nested superclass state, so the superclass
            // receives its own state rather than this Bundle.
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    public int getState() {
        return state;
    }
}
