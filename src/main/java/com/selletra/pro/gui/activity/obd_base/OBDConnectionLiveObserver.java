/*
 * Contract for listeners that follow connection progress: device states, protocol attempts by
 * level or by name, free-text messages, and protocol success or failure.
 */
package com.selletra.pro.gui.activity.obd_base;

/**
 * Callback for connection state and protocol messages
 */
public interface OBDConnectionLiveObserver {

    void updateConnectionStateDisconnect();
    void updateConnectionStateDeviceConnecting();
    void updateConnectionStateDeviceConnected();
    void tryProtocol(int protocolLevel);
    void tryProtocol(String protocol);

    void message(String message);

    void setProtocolFail();

    void setProtocolDone();

    /**
     * State codes are not in declaration order: INIT_PROTOCOL is 4 and CONNECTED is 5.
     */
    int DISCONNECT = 1;
    int DEVICE_CONNECTING = 2;
    int DEVICE_CONNECTED = 3;
    int CONNECTED = 5;
    int INIT_PROTOCOL = 4;
}
