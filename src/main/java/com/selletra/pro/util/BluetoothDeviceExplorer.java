/*
 * Finds Bluetooth devices for a connection picker and reports each one through the base class's
 * onDeviceFound. Starting an exploration first reports the already bonded devices, marked as from
 * history, unless disablePaired was called. It then registers the receiver and starts discovery.
 * Each finished discovery round starts another until an exploreTime limit, if one is set, has
 * passed. Stopping cancels discovery and unregisters the receiver, so every start must be paired
 * with a stop.
 */
package com.selletra.pro.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.selletra.pro.gui.activity.main_screen.connection.BTConnectionHelper;
import com.selletra.pro.util.adapters.adapter_entities.Device;

import java.util.Set;

public class BluetoothDeviceExplorer extends DeviceExplorer {

    /**
     * Cached by getInstance and replaced whenever a different id is requested.
     */
    private static BluetoothDeviceExplorer instance;

    private final BluetoothAdapter bluetoothAdapter;
    private final IntentFilter filter = new IntentFilter();

    /**
     * Set in onStartExplore and measured against exploreTime each time a round ends.
     */
    private long startExploreTime;
    /**
     * In milliseconds. A value of 0 or less means discovery restarts with no limit.
     */
    private long exploreTime;
    private boolean shouldShowPaired = true;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // TYPE_BLE = low energy device, TYPE_BT = classic device
                int tag = isBle(device) ? Device.TYPE_BLE : Device.TYPE_BT;
                onDeviceFound(constructDevice(device.getName(), device.getAddress(), tag));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Example: with exploreTime 10000, a round that ends 12000 ms after the start
                // stops exploring, while one that ends at 8000 starts a new discovery.
                if (exploreTime > 0 && System.currentTimeMillis() - startExploreTime > exploreTime) {
                    stopExplore();
                } else {
                    bluetoothAdapter.startDiscovery();
                }
            }
        }
    };

    public void setExploreTime(long exploreTime) {
        this.exploreTime = exploreTime;
    }

    private BluetoothDeviceExplorer(int id, Context context) {
        super(id, context);
        // Null on hardware without Bluetooth, which isBroken reports.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    }

    public static boolean isBle(BluetoothDevice device) {
        boolean result = false;
        try {
            // The device type needs API 18, so older versions always report a classic device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    result = true;
                }
            }
        } catch (NullPointerException e){
            // A null device counts as classic instead of failing.
            return result;
        }
        return result;
    }

    public static BluetoothDeviceExplorer newInstance(Context context) {
        // Uses id 0 and the given context as is, and is not cached, unlike getInstance.
        return new BluetoothDeviceExplorer(0, context);
    }

    /**
     * Maps ACTION_STATE_ENABLED to on and ACTION_STATE_DISABLED to off. Transitional states and
     * a missing extra map to 2.
     */
    @Override
    protected int getState(Intent intent) {
        int state;
        int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        switch (btState) {
            case BluetoothAdapter.STATE_ON:
                state = ACTION_STATE_ENABLED;
                break;
            case BluetoothAdapter.STATE_OFF:
                state = ACTION_STATE_DISABLED;
                break;
            default:
                state = 2;
                break;
        }
        return state;
    }

    public static BluetoothDeviceExplorer getInstance(int id, Context context) {
        if (instance == null || instance.getId() != id) {
            // Keeping the application context stops the cached instance from holding on to an
            // activity.
            instance = new BluetoothDeviceExplorer(id, context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected IntentFilter enableIntentFilter() {
        return new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    protected void onStartExplore() {
        if(shouldShowPaired) {
            getBondedDevices();
        }
        startExploreTime = System.currentTimeMillis();
        // Registering before startDiscovery means no found-device broadcast is missed.
        getContext().registerReceiver(receiver, filter);
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onStopExplore() {
        bluetoothAdapter.cancelDiscovery();
        // unregisterReceiver throws if the receiver is not registered, so call this only after
        // onStartExplore.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public boolean isEnabled() {
        return BTConnectionHelper.isBTAdapterEnabled(getContext(), bluetoothAdapter);
    }

    @Override
    public boolean isBroken() {
        return bluetoothAdapter == null;
    }

    @Override
    public Intent getSettingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    private void getBondedDevices() {
        if (isEnabled()) {
            Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
            if (set != null) {
                for (BluetoothDevice device : set) {
                    if (device != null) {
                        int tag = isBle(device) ? Device.TYPE_BLE : Device.TYPE_BT;
                        Device inputDevice = constructDevice(device.getName(), device.getAddress(), tag);
                        // Only bonded devices get this flag. Devices found by the receiver do not.
                        inputDevice.setFromHistory(true);
                        onDeviceFound(inputDevice);
                    }
                }
            }
        }
    }

    /**
     * Takes effect only if called before exploring starts.
     */
    public void disablePaired() {
        shouldShowPaired = false;
    }
}
