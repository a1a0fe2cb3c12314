/*
 * Wi-Fi kind of DeviceExplorer, kept as one shared instance per id and built on the application
 * context. onStartExplore registers a receiver for scan results and then asks WifiManager to scan.
 * Each access point in the results becomes a device passed to onDeviceFound, while an empty scan
 * is reported to an OnNetworkConnectedListener. onStopExplore unregisters that receiver. getState
 * sorts the broadcasts of enableIntentFilter, and onOtherAction handles the network state changes.
 */
package com.selletra.pro.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.selletra.pro.util.adapters.adapter_entities.Device;

import java.util.List;

/**
 * Wi-Fi discovery: the networks of a scan are reported as Wi-Fi devices (SSID and BSSID). Its
 * enable listener hears Wi-Fi going on and off and, when it is an OnNetworkConnectedListener,
 * also the phone joining a network.
 */
public class WifiDeviceExplorer extends DeviceExplorer {

    /**
     * Replaced whenever a different id is asked for.
     */
    private static WifiDeviceExplorer instance;
    /**
     * Null when the system has no Wi-Fi service; isBroken and isEnabled check for that.
     */
    private final WifiManager wifiManager;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on SCAN_RESULTS_AVAILABLE_ACTION and reads the latest results the system holds.
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null || results.isEmpty()) {
                // Only the subinterface hears of an empty scan; a plain DeviceEnableListener gets
                // no call.
                if (getEnableListener() instanceof OnNetworkConnectedListener) {
                    ((OnNetworkConnectedListener) getEnableListener()).onEmptyResult();
                }
                return;
            }
            for (ScanResult result : results) {
                // One device per access point, so a network served by two access points shows up
                // twice, with the same SSID and different BSSIDs.
                onDeviceFound(constructDevice(result.SSID, result.BSSID, Device.TYPE_WIFI));
            }
        }
    };

    /**
     * The shared instance is reused while the id matches, as for the other explorers.
     */
    public static WifiDeviceExplorer getInstance(int id, Context context) {
        // For example, getInstance(1) followed by getInstance(2) builds a new explorer. The
        // application context is stored so that the static instance does not hold on to an
        // activity.
        if (instance == null || instance.getId() != id) {
            instance = new WifiDeviceExplorer(id, context.getApplicationContext());
        }
        return instance;
    }

    private WifiDeviceExplorer(int id, Context context) {
        super(id, context);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Wi-Fi on is 1 and off is 0; a network state change is another action; the rest is ignored.
     */
    @Override
    protected int getState(Intent intent) {
        // Checked first because network state broadcasts carry no EXTRA_WIFI_STATE. Without this
        // check they would fall through to WIFI_STATE_UNKNOWN and be ignored.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return ACTION_OTHER;
        }
        // The passing states, ENABLING and DISABLING, are ignored like UNKNOWN, so only the
        // settled on and off states are reported.
        switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
            case WifiManager.WIFI_STATE_ENABLED:
                return ACTION_STATE_ENABLED;
            case WifiManager.WIFI_STATE_DISABLED:
                return ACTION_STATE_DISABLED;
            default:
                return ACTION_IGNORE;
        }
    }

    @Override
    protected void onOtherAction(Intent intent) {
        // Disconnects and connections still in progress give no callback.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null && networkInfo.isConnected() && getEnableListener() instanceof OnNetworkConnectedListener) {
            // The connection info is read at the moment the connected broadcast arrives.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ((OnNetworkConnectedListener) getEnableListener()).onConnected(wifiInfo, networkInfo);
        }
    }

    @Override
    protected IntentFilter enableIntentFilter() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }

    @Override
    protected void onStartExplore() {
        // The receiver is registered before startScan so that this scan's results are not missed.
        getContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    @Override
    protected void onStopExplore() {
        // Must follow onStartExplore, because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        getContext().unregisterReceiver(scanReceiver);
    }

    @Override
    public Intent getSettingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }

    @Override
    public boolean isEnabled() {
        // A missing WifiManager counts as Wi-Fi being off.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @Override
    public boolean isBroken() {
        return wifiManager == null;
    }

    /**
     * onConnected comes from a network state broadcast that reports a connection; onEmptyResult
     * comes from a scan with no results.
     */
    public interface OnNetworkConnectedListener extends DeviceExplorer.DeviceEnableListener {
        void onConnected(WifiInfo wifiInfo, NetworkInfo networkInfo);

        void onEmptyResult();
    }
}
