/*
 * Picks the connection helper from the "connection_mode" preference. The chosen mode is recorded
 * in the shared ConnectionContext before the helper is returned, so code that reads the mode sees
 * it before any connection is tried.
 */
package com.selletra.pro.gui.activity.main_screen.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.selletra.pro.OBDContext.ConnectionContext;

public class ConnectionFactory {
    /**
     * Maps the "connection_mode" preference to a helper and records the mode. An unknown or
     * missing value falls back to classic Bluetooth, BT_CONNECTION_MODE.
     */
    public static IDoConnect getHelperConnector(Context context, @Nullable LifeObserver lifeObserver){
        // A null observer is replaced by a no-op, so helpers can call it without null checks.
        if (lifeObserver == null) lifeObserver = new SimpleLifeObserver();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String connectionMode = prefs.getString("connection_mode", ConnectionContext.BT_CONNECTION_MODE);

        switch (connectionMode){
            case ConnectionContext.WIFI_CONNECTION_MODE:
                ConnectionContext.getConnectionContext().setMode(ConnectionContext.WIFI_CONNECTION_MODE);
                return new WIFIConnectionHelper(context, lifeObserver);
            case ConnectionContext.BLE_CONNECTION_MODE:
                ConnectionContext.getConnectionContext().setMode(ConnectionContext.BLE_CONNECTION_MODE);
                return new BLEConnectionHelper(context, lifeObserver);
            case ConnectionContext.VINLI_NET_MODE:
                ConnectionContext.getConnectionContext().setMode(ConnectionContext.VINLI_NET_MODE);
                return new VinliNetConnectionHelper(context, lifeObserver);
            case ConnectionContext.DEMO_MODE:
                ConnectionContext.getConnectionContext().setMode(ConnectionContext.DEMO_MODE);
                return new DemoConnectionHelper(context, lifeObserver);
            case ConnectionContext.GPS_MODE:
                ConnectionContext.getConnectionContext().setMode(ConnectionContext.GPS_MODE);
                return new GPSConnectionHelper(context, lifeObserver);
            default:
                ConnectionContext.getConnectionContext().setMode(ConnectionContext.BT_CONNECTION_MODE);
                return new BTConnectionHelper(context, lifeObserver);
        }
    }

    /**
     * Ignores every callback; used when the caller does not want outcome events.
     */
    private static class SimpleLifeObserver implements LifeObserver{

        @Override
        public void discard() {

        }

        @Override
        public void hardwareDisabled(String message) {

        }

        @Override
        public void done() {

        }
    }
}
