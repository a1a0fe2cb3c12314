/*
 * A row of small BT, ECU, OBD and WiFi icons plus a bracketed status text tracks connection
 * progress through OBDConnectionLiveObserver callbacks. setState is the single entry: connected
 * and disconnected swap the icon at once, while connecting starts a Blink thread that posts
 * alternating on and off messages every 500 ms to the handler, which repaints on the thread that
 * owns the handler. blinks holds at most one thread per device slot; setState cancels the old one
 * first, and detaching from the window cancels all of them. Connection mode "0" or "3" sends link
 * state to the WiFi icon; other modes send it to the Bluetooth icon.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.obd_base.OBDConnectionLiveObserver;
import com.selletra.pro.util.Logger;

/**
 * Display small icons: OBD, BT, ECU, WiFi
 */
public class ConnectionPanel extends LinearLayout implements OBDConnectionLiveObserver {
    /**
     * Used as the log tag when a blink thread's sleep is interrupted.
     */
    static private String tag = "view connectionPanel";
    ImageView ibt = null;
    ImageView iecu = null;
    ImageView iobd = null, iWifi = null;
    Drawable picBtOff = null;
    Drawable picBtOn = null;
    Drawable picEcuOff = null;
    Drawable picEcuOn = null;
    Drawable picObdOff = null;
    Drawable picObdOn = null;
    Drawable picWifiOn = null;
    Drawable picWifiOff = null;
    TextView status = null;
    TextView lstatbrack = null;
    TextView rstatbrack = null;
    /**
     * State values for setState; any other value matches no case and only cancels a running blink.
     */
    public static final int DISCONNECTED = 0;

    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    /**
     * Device slots. They are also indexes into blinks, so every value must stay below blinks.length (5).
     * GPS (3) has no icon in setImgSrcResId.
     */
    public static final int BT = 0;
    public static final int ECU = 1;
    public static final int OBD = 2;

    public static final int WIFI = 4;
    public static final int GPS = 3;

    /**
     * Indexed by device slot; an entry stays non-null while a blink exists for that slot, even
     * after cancel.
     */
    Blink[] blinks = new Blink[]{null, null, null, null, null};
    /**
     * Messages carry dev and on. They are ignored once the slot's blink is cancelled or removed,
     * so a late message cannot overwrite an icon that setState has already set to connected or
     * disconnected.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            boolean isOn = msg.getData().getBoolean("on");
            int dev = msg.getData().getInt("dev");

            if ((blinks[dev] != null) && (blinks[dev].isrun)) {
                setImgSrcResId(dev, isOn, true);
            }
        }
    };

    public ConnectionPanel(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.connection_panel, this, true);

        init();
    }

    public ConnectionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.connection_panel, this, true);

        init();
    }

    /**
     * Drawables are loaded once here and reused on every toggle; GPS is not initialised.
     */
    void init() {
        ibt = (ImageView) findViewById(R.id.ibt);
        iecu = (ImageView) findViewById(R.id.iecu);
        iobd = (ImageView) findViewById(R.id.iobd);
        iWifi = (ImageView) findViewById(R.id.wifi);
        picBtOff = getResources().getDrawable(R.drawable.icon_bt);
        picBtOn = getResources().getDrawable(R.drawable.icon_bt_on);
        picEcuOff = getResources().getDrawable(R.drawable.icon_ecu);
        picEcuOn = getResources().getDrawable(R.drawable.icon_ecu_on);
        picObdOff = getResources().getDrawable(R.drawable.app_icon_web_new);
        picObdOn = getResources().getDrawable(R.drawable.icon_connect_on);
        picWifiOn = getResources().getDrawable(R.drawable.wifi_green);
        picWifiOff = getResources().getDrawable(R.drawable.wifi_dark);
        status = (TextView) findViewById(R.id.status);
        lstatbrack = (TextView) findViewById(R.id.lstatbrack);
        rstatbrack = (TextView) findViewById(R.id.rstatbrack);
        // Disconnected hides the BT, ECU and WiFi icons, while the OBD icon keeps its visibility
        // and shows its off image.
        setState(BT, DISCONNECTED);
        setState(ECU, DISCONNECTED);
        setState(OBD, DISCONNECTED);
        setState(WIFI, DISCONNECTED);
    }

    /**
     * The slot's blink is cancelled and dropped first, so at most one thread blinks per device.
     */
    public void setState(int dev, int state) {
        if (blinks[dev] != null) {
            blinks[dev].cancel();
            blinks[dev] = null;
        }
        switch (state) {
            case CONNECTED:
                setImgSrcResId(dev, true, true);
                invalidate();
                break;
            case DISCONNECTED:
                setImgSrcResId(dev, false, false);
                invalidate();
                break;
            case CONNECTING:
                // Each pass posts the current phase, sleeps 500 ms, then flips it: on at 0 ms, off
                // at 500 ms, on at 1000 ms. After cancel the loop ends within one sleep.
                blinks[dev] = new Blink(dev) {
                    @Override
                    public void run() {
                        boolean isOn = true;
                        while (isrun) {
                            Message msg = handler.obtainMessage();
                            msg.getData().putInt("dev", dev);
                            msg.getData().putBoolean("on", isOn);
                            handler.sendMessage(msg);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                Logger.error(getContext(), tag, e.getMessage(), e);
                            }
                            if (!isOn) {
                                isOn = true;
                            } else {
                                isOn = false;
                            }
                        }
                    }
                };
                blinks[dev].setName(blinks[dev].getName());
                blinks[dev].start();
                break;
        }
    }

    /**
     * The image and tint follow isOn, and tinting applies only on API 21 and above. Blinking
     * passes isVisible true, so the icon stays shown while it flashes; the OBD case never changes
     * visibility.
     */
    private void setImgSrcResId(int dev, boolean isOn, boolean isVisible) {
        switch (dev) {
            case BT:
                ibt.setVisibility(isVisible ? VISIBLE : GONE);
                ibt.setImageDrawable(isOn ? picBtOn : picBtOff);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ibt.setImageTintMode(isOn ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SRC_ATOP);
                }
                break;
            case ECU:
                iecu.setVisibility(isVisible ? VISIBLE : GONE);
                iecu.setImageDrawable(isOn ? picEcuOn : picEcuOff);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iecu.setImageTintMode(isOn ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SRC_ATOP);
                }


                break;
            case OBD:
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iobd.setImageTintMode(isOn ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SRC_ATOP);
                }
                iobd.setImageDrawable(isOn ? picObdOn : picObdOff);
                break;
            case WIFI:
                iWifi.setVisibility(isVisible ? VISIBLE : GONE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iWifi.setImageTintMode(isOn ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SRC_ATOP);
                }
                iWifi.setImageDrawable(isOn ? picWifiOn : picWifiOff);
                break;
        }
    }

    /**
     * Null or empty text hides the status and both brackets together.
     */
    public void setStatus(String st) {
        if ((st != null) && (st.length() > 0)) {
            lstatbrack.setVisibility(VISIBLE);
            rstatbrack.setVisibility(VISIBLE);
            status.setVisibility(VISIBLE);
            status.setText(st);
            invalidate();
        } else {
            status.setVisibility(GONE);
            lstatbrack.setVisibility(GONE);
            rstatbrack.setVisibility(GONE);
        }
    }

    /**
     * Detaching cancels blinks but keeps their entries, so on reattach each cancelled entry is
     * restarted by a fresh CONNECTING call.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int dev = 0; dev < blinks.length; dev++) {
            if ((blinks[dev] != null) && (!blinks[dev].isrun)) {
                setState(dev, CONNECTING);
            }
        }
    }

    /**
     * Pending blink messages are removed, so none are delivered while the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        for (Blink b : blinks) {
            if (b != null) {
                b.cancel();
            }
        }
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Named "ConnectionPanel <dev>". isrun is volatile, and cancel() only clears it.
     */
    class Blink extends Thread {
        volatile boolean isrun = true;
        int dev;

        public Blink(int dev) {
            super("ConnectionPanel " + dev);
            this.dev = dev;
        }

        public void cancel() {
            isrun = false;
        }
    }

    /**
     * Updates only the status text, for example "protocol 3".
     */
    @Override
    public void tryProtocol(int number) {
        setStatus("protocol " + number);
    }

    /**
     * The text variant also starts the ECU icon blinking.
     */
    @Override
    public void tryProtocol(String number) {
        setState(ECU, CONNECTING);
        setStatus(number);
    }

    /**
     * Sets the link icon for the current mode and the ECU icon to connected, replacing any blink;
     * the OBD icon is not changed.
     */
    @Override
    public void setProtocolDone() {
        if ((getConnectionMode().equalsIgnoreCase("0")) || (getConnectionMode().equalsIgnoreCase("3"))) {
            setState(WIFI, CONNECTED);
        } else {
            setState(BT, CONNECTED);
        }
        setState(ECU, CONNECTED);

    }

    /**
     * Failure resets all four icons and clears the status, the same as a disconnect.
     */
    @Override
    public void setProtocolFail() {
        setStatus("");
        setState(BT, DISCONNECTED);
        setState(ECU, DISCONNECTED);
        setState(OBD, DISCONNECTED);
        setState(WIFI, DISCONNECTED);
    }

    @Override
    public void updateConnectionStateDisconnect() {
        setStatus("");
        setState(BT, DISCONNECTED);
        setState(ECU, DISCONNECTED);
        setState(OBD, DISCONNECTED);
        setState(WIFI, DISCONNECTED);
    }

    /**
     * Only the link icon blinks here; ECU blinking starts from tryProtocol(String).
     */
    @Override
    public void updateConnectionStateDeviceConnecting() {
        if ((getConnectionMode().equalsIgnoreCase("0")) || (getConnectionMode().equalsIgnoreCase("3"))) {
            setState(WIFI, CONNECTING);
        } else {
            setState(BT, CONNECTING);
        }
    }

    @Override
    public void updateConnectionStateDeviceConnected() {
        if ((getConnectionMode().equalsIgnoreCase("0")) || (getConnectionMode().equalsIgnoreCase("3"))) {
            setState(WIFI, CONNECTED);
        } else {
            setState(BT, CONNECTED);
        }
    }

    @Override
    public void message(String msg) {
        setStatus(msg);
    }

    /**
     * Same preference and default "1" as ConnectionButton reads, so both views agree on the mode.
     */
    private String getConnectionMode() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("connection_mode", "1");
    }

}
