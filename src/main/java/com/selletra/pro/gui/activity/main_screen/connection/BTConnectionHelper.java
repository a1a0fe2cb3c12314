/*
 * Starts a classic Bluetooth connection. It checks for a saved device and an adapter, sets the
 * blacklist flag, and sets the ping command unless external PIDs were loaded. btConnect then
 * decides from two preferences and a static attempt counter whether to turn the adapter off, start
 * the CmdScheduler service, or report that Bluetooth is disabled. Every run reports exactly one
 * observer call.
 */
package com.selletra.pro.gui.activity.main_screen.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;

public class BTConnectionHelper implements IDoConnect {
    private Context context;
    private LifeObserver lifeObserver;
    private static final String TAG = BTConnectionHelper.class.getName();

    /**
     * Static, so it is shared by all instances and counts every btConnect call. btConnect uses
     * whether it is even or odd.
     */
    private static int connectionAttempt = 0;

    public BTConnectionHelper(Context context, LifeObserver lifeObserver) {
        this.context = context;
        this.lifeObserver = lifeObserver;
    }

    /**
     * Check if a bluetooth adapter is on
     * Instantiate a new Connection Manager Service with Intent.
     * Start the service.
     */

    @Override
    public void connectTransportLevel() {
        Logger.debug(context, TAG, "EcuConnectionType = " + ConnectionContext.getConnectionContext().getEcuConnType().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String savedDevice = prefs.getString("btdevice", "none");
        if (savedDevice.equals("none")) {
            // we can not connect - we do not have device
            lifeObserver.hardwareDisabled("BT_ADRESS_EMPTY");
            return;
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A phone without Bluetooth is reported with the same message as a missing saved device.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth so disable it.
            lifeObserver.hardwareDisabled("BT_ADRESS_EMPTY");
            return;
        }
        String deviceName = mBluetoothAdapter.getName();
        String deviceMac = mBluetoothAdapter.getAddress();

        Logger.debug(context, TAG, "mBluetoothAdapter " + deviceName + ":" + deviceMac);

        // withoutCAN is true when the connection MAC address is on the application's blacklist.
        OBDCardoctorApplication.withoutCAN = OBDCardoctorApplication.isBlackListMac(ConnectionContext.getMacAddress(context));

        // When PreferenceReader found a prefix "1" file, whatever ping is already set is kept.
        if (!OBDProtocolHelper.hasExternalPids) {
            if (OBDCardoctorApplication.consoleModeConnect) {
                OBDProtocolHelper.ping = "ATRV";
            } else {
                OBDProtocolHelper.ping = "0100";
            }
        }


        btConnect(mBluetoothAdapter);
    }

    /**
     * True only when an adapter exists and either skip_check_bt is set or the adapter is on. A
     * null adapter always gives false.
     */
    public static boolean isBTAdapterEnabled(Context context, BluetoothAdapter mBluetoothAdapter) {
        if (mBluetoothAdapter != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean btSkip = prefs.getBoolean("skip_check_bt", false);
            return btSkip || mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    private void btConnect(BluetoothAdapter mBluetoothAdapter) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean btSkip = prefs.getBoolean("skip_check_bt", false);

        // When btdisen is set and no skip is set, even attempts (0, 2, 4…) switch the adapter off
        // on API 13 and up and report disabled without connecting. Odd attempts fall through to
        // the checks below. Example: the first call (count 0) turns it off, and the second call
        // (count 1) connects if the adapter is on.
        if (!btSkip && prefs.getBoolean("btdisen", false) && connectionAttempt % 2 == 0) {
            // Check if it turned off anyway
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                }
            }
            lifeObserver.hardwareDisabled("1");
        } else if (btSkip || mBluetoothAdapter.isEnabled()) {
            final Intent startConnectionManagerService = new Intent(context, CmdScheduler.class);
            OBDCardoctorApplication.startService(context, startConnectionManagerService, 0);

            lifeObserver.done();
        } else {
            lifeObserver.hardwareDisabled("1");
        }

        // Counted on every path, failures included, so the next call flips parity.
        connectionAttempt++;

    }
}
