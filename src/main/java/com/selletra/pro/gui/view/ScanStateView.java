/*
 * A FrameLayout that inflates a scan-status panel and switches its hint text, icon and two buttons
 * to match a State value set by the caller. setState records the state and cancels any pending
 * timeout. For SCAN_STARTED it schedules a one-minute check that moves the view to
 * SUITABLE_NOT_FOUND unless a suitable device was found first. Clicks are passed to an optional
 * ScanStateViewListener: the GPS button sends Device.gpsDevice() and the details button calls
 * onDetailsClick. The child views are looked up in onFinishInflate, so setState must not run
 * before that, or it throws a NullPointerException.
 */
package com.selletra.pro.gui.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.adapters.adapter_entities.Device;

public class ScanStateView extends FrameLayout {

    /**
     * 1000 * 60 = 60000 ms, one minute: how long a started scan waits before it falls back to
     * SUITABLE_NOT_FOUND.
     */
    public static final int DELAY_MILLIS_NO_FOUND = 1000 * 60;

    /**
     * Null until the first setState call, so getState returns null before that.
     */
    private State state;
    @Nullable
    private ScanStateViewListener listener;
    private TextView infoTextView;
    private Button gpsButton;
    private Button detailsButton;
    private ImageView iconView;
    private Handler handler;
    /**
     * Only setState posts this, and only for SCAN_STARTED. It checks the state again when it
     * fires, so it never replaces SUITABLE_FOUND with the not-found panel.
     */
    private Runnable noDeviceFoundRunnable = new Runnable() {
        @Override
        public void run() {
            if (getState() != State.SUITABLE_FOUND) {
                setState(State.SUITABLE_NOT_FOUND);
            }
        }
    };

    public ScanStateView(Context context) {
        super(context);
        init(context);
    }

    public ScanStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it. A Handler
     * built without a Looper uses the constructing thread's looper, so the timeout runs on the
     * thread that created the view.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.scan_state_view, this);
        handler = new Handler();
    }

    public void setListener(@Nullable ScanStateViewListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after this view has been inflated from XML; the buttons and icon only exist from here
     * on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        infoTextView = (TextView) findViewById(R.id.tv_info);
        gpsButton = (Button) findViewById(R.id.button_gps_mode);
        detailsButton = (Button) findViewById(R.id.button_show_details);
        iconView = (ImageView) findViewById(R.id.iv_suitable_device_icon);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeviceClick(Device.gpsDevice());
                }
            }
        });
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailsClick();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending timeout so it cannot call setState on a view that has left the
        // window.
        handler.removeCallbacks(noDeviceFoundRunnable);
        super.onDetachedFromWindow();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // Cancelling first restarts the timer on every call: a second SCAN_STARTED gives a full
        // minute from that call, and any other state disarms it.
        handler.removeCallbacks(noDeviceFoundRunnable);
        // A null state throws a NullPointerException at this switch.
        switch (state) {
            case SCAN_STARTED:
                handler.postDelayed(noDeviceFoundRunnable, DELAY_MILLIS_NO_FOUND);
                // falls through: a started scan shows the same hint as an invalidated one
            case INVALIDATED:
                detailsButton.setVisibility(GONE);
                gpsButton.setVisibility(GONE);
                iconView.setVisibility(View.GONE);
                infoTextView.setText(R.string.msg_turn_on_device);
                break;
            case SUITABLE_FOUND:
                detailsButton.setVisibility(GONE);
                gpsButton.setVisibility(GONE);
                iconView.setVisibility(View.VISIBLE);
                infoTextView.setText(R.string.msg_choose_suitable_device);
                break;
            case SUITABLE_NOT_FOUND:
                detailsButton.setVisibility(View.VISIBLE);
                gpsButton.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                infoTextView.setText(R.string.msg_device_not_found);
                break;
        }
    }

    public interface ScanStateViewListener {

        void onDeviceClick(Device device);

        void onDetailsClick();
    }

    /**
     * INVALIDATED and SCAN_STARTED show the same panel, and only SCAN_STARTED arms the timeout.
     */
    public static enum State {
        INVALIDATED, SCAN_STARTED, SUITABLE_FOUND, SUITABLE_NOT_FOUND
    }
}
