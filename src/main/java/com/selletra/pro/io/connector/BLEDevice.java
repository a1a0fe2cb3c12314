/*
 * Wraps a scanned BluetoothDevice and passes name lookup and GATT connection straight through to
 * it.
 */
package com.selletra.pro.io.connector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * A Bluetooth Low Energy device found by a scan, and the GATT connection to it.
 */
public class BLEDevice {

    private final BluetoothDevice device;

    public BLEDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * BluetoothDevice.getName can return null when the device reports no name.
     */
    public String getName() {
        return device.getName();
    }

    /**
     * connectGatt exists from API 18, so callers on older devices must not reach this.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        return device.connectGatt(context, autoConnect, callback);
    }
}
