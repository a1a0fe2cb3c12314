/*
 * Adapts the OBD connection observer callbacks into a narrower three-event listener. The
 * connecting, protocol-done and disconnect callbacks are forwarded to the listener. Protocol
 * attempts, protocol failure, the connected state and messages are only written to the error log
 * under the "Spinner" tag.
 */
package com.selletra.pro.gui.view;

import android.util.Log;

import com.selletra.pro.gui.activity.obd_base.OBDConnectionLiveObserver;

public class LazyLiveObserver implements OBDConnectionLiveObserver {

    /**
     * Set only in the constructor and called without a null check, so a null listener throws on
     * the first forwarded callback.
     */
    private OnConnectionStateChangedListener listener;

    public LazyLiveObserver(OnConnectionStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void tryProtocol(int number) {
        Log.e("Spinner","tryProtocol " + number );
    }

    @Override
    public void tryProtocol(String number) {
        Log.e("Spinner","tryProtocol " + number );
    }

    @Override
    public void setProtocolDone() {
        Log.e("Spinner","setProtocolDone");
        listener.onProtocolDone();
    }

    @Override
    public void setProtocolFail() {
        Log.e("Spinner","setProtocolFail");
    }

    @Override
    public void updateConnectionStateDisconnect() {
        Log.e("Spinner","updateConnectionStateDisconnect");
        listener.onDisconnected();
    }

    @Override
    public void updateConnectionStateDeviceConnecting() {
        // The listener is notified before logging here, the reverse of the order in the other
        // forwarding callbacks.
        listener.onConnectionStarted();
        Log.e("Spinner","updateConnectionStateDeviceConnecting");
    }

    @Override
    public void updateConnectionStateDeviceConnected() {
        Log.e("Spinner","updateConnectionStateDeviceConnected");
    }

    @Override
    public void message(String msg) {
        Log.e("Spinner","message "  + msg);
    }


    public interface OnConnectionStateChangedListener {
        void onConnectionStarted();
        void onProtocolDone();
        void onDisconnected();
    }
}
