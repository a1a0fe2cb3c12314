package com.selletra.pro.gui.activity.main_screen.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.selletra.pro.OBDContext.ConnectionContext;

public class ConnectionFactory {
    /**
     * Maps the "connection_mode" preference to a helper and records the mode. An unknown or
     * missing value falls back to classic Bluetooth, "1".
     */
    public static IDoConnect getHelperConnector(Context context, @Nullable LifeObserver lifeObserver){
        // A no-op observer lets callers pass null.
        if (lifeObserver == null) lifeObserver = new SimpleLifeObserver();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String connectionMode = prefs.getString("connection_mode", "1");

        switch (connectionMode){
            case "0":
                ConnectionContext.getConnectionContext().setMode("0");
                return new WIFIConnectionHelper(context, lifeObserver);
            case "2":
                ConnectionContext.getConnectionContext().setMode("2");
                return new BLEConnectionHelper(context, lifeObserver);
            case "3":
                ConnectionContext.getConnectionContext().setMode("3");
                return new VinliNetConnectionHelper(context, lifeObserver);
            case "5":
                ConnectionContext.getConnectionContext().setMode("5");
                return new DemoConnectionHelper(context, lifeObserver);
            case "4":
                ConnectionContext.getConnectionContext().setMode("4");
                return new GPSConnectionHelper(context, lifeObserver);
            default:
                ConnectionContext.getConnectionContext().setMode("1");
                return new BTConnectionHelper(context, lifeObserver);
        }
    }

    /**
     * Ignores all callbacks.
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
