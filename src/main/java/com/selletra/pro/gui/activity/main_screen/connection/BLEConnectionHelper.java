/*
 * Starts a Bluetooth Low Energy connection. It checks that the phone supports BLE, that a BLE
 * device was saved, and that the adapter is on or the check is skipped. It then sets the blacklist
 * flag and the ping command, starts the CmdScheduler service and calls done(). Each failed check
 * makes exactly one observer call and stops.
 */
package com.selletra.pro.gui.activity.main_screen.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.gui.dialog.DialogHelper;
import com.selletra.pro.scheduler.CmdScheduler;

public class BLEConnectionHelper implements IDoConnect {
    private Context context;
    private LifeObserver lifeObserver;

    public BLEConnectionHelper(Context context, LifeObserver lifeObserver) {
        this.context = context;
        this.lifeObserver = lifeObserver;
    }

    /**
     * Check if feature is available
     * Check if a ble adapter is on
     * Instantiate a new Connection Manager Service with Intent.
     * Start the service.
     */

    @Override
    public void connectTransportLevel() {
        // Without BLE support a dialog is shown and discard() ends the flow.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DialogHelper.buildAlertMessageNoBleSupport(context);
            lifeObserver.discard();
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "none" means no device was ever saved.
        String savedDevice = prefs.getString("BLE_device", "none");
        if (savedDevice.equals("none")) {
            // we can not connect - we do not have device
            lifeObserver.hardwareDisabled("BLE_ADRESS_EMPTY");
            return;
        }

        // checkIfEnableBluetooth already reports hardwareDisabled("2") when it returns false, so
        // nothing more is done here.
        if(checkIfEnableBluetooth()){
            // withoutCAN is true when the connection MAC address is on the application's
            // blacklist.
            OBDCardoctorApplication.withoutCAN = OBDCardoctorApplication.isBlackListMac(ConnectionContext.getMacAddress(context));

            // The ping is always replaced here, even when external PIDs were loaded.
            if (OBDCardoctorApplication.consoleModeConnect)
                OBDProtocolHelper.ping = "ATRV";
            else
                OBDProtocolHelper.ping = "0100";

            final Intent startConnectionManagerService = new Intent(context, CmdScheduler.class);
            startConnectionManagerService.putExtra("IS_WIFI", true);
            OBDCardoctorApplication.startService(context, startConnectionManagerService, 0);

            lifeObserver.done();
        }

    }

    /**
     * Delegates to BTConnectionHelper.isBTAdapterEnabled, so the skip_check_bt preference also
     * bypasses this check. A null adapter counts as disabled.
     */
    private boolean checkIfEnableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!BTConnectionHelper.isBTAdapterEnabled(context, mBluetoothAdapter)) {
            lifeObserver.hardwareDisabled("2");
            return false;
        } else {
            return true;
        }
    }
}
