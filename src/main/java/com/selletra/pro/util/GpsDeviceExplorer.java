/*
 * Reports whether the GPS location provider is turned on, as a DeviceExplorer. It listens for the
 * broadcast sent when location providers change, and keeps one shared instance per id.
 */
package com.selletra.pro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

public class GpsDeviceExplorer extends DeviceExplorer {
    private static GpsDeviceExplorer instance;
    private final LocationManager locationManager;

    /**
     * A new instance replaces the cached one only when a different id is requested; the
     * application context is kept so no activity context is held by the static field.
     */
    public static GpsDeviceExplorer getInstance(int id, Context context) {
        if (instance == null || instance.getId() != id) {
            instance = new GpsDeviceExplorer(id, context.getApplicationContext());
        }
        return instance;
    }

    private GpsDeviceExplorer(int id, Context context) {
        super(id, context);
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected int getState(Intent intent) {
        Log.i("gpsintent", String.valueOf(intent ));
        // The intent's contents are only logged; the state is re-read from the LocationManager,
        // ACTION_STATE_ENABLED for on and ACTION_STATE_DISABLED for off.
        return isEnabled() ? ACTION_STATE_ENABLED : ACTION_STATE_DISABLED;
    }

    @Override
    protected IntentFilter enableIntentFilter() {
        return new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
    }

    @Override
    protected void onStartExplore() {
    }

    @Override
    protected void onStopExplore() {
    }

    @Override
    public boolean isEnabled() {
        // Only the GPS provider decides the result; the network provider's state is just logged.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.i("gpsenable", isGPSEnabled+" "+ isNetworkEnabled);
        return isGPSEnabled;
    }

    @Override
    public boolean isBroken() {
        return locationManager == null;
    }

    @Override
    public Intent getSettingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

}
