/*
 * Connects using GPS only. When the GPS provider is off it reports hardwareDisabled("4"). In
 * console mode it only shows a toast and makes no observer call. Otherwise it sets the ping
 * command, starts CmdScheduler and reports done().
 */
package com.selletra.pro.gui.activity.main_screen.connection;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;

public class GPSConnectionHelper implements IDoConnect {
    private String TAG = GPSConnectionHelper.class.getName();

    private Context context;
    private LifeObserver lifeObserver;

    public GPSConnectionHelper(Context context, LifeObserver lifeObserver) {
        this.context = context;
        this.lifeObserver = lifeObserver;
        Logger.debug(context, TAG, "create");
    }

    @Override
    public void connectTransportLevel() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Check if gps service is enabled
        boolean gpsStatus = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsStatus) {
            lifeObserver.hardwareDisabled("4");
            return;
        }

        if (OBDCardoctorApplication.consoleModeConnect) {
            // No observer callback is made on this path, so the caller gets neither done nor a
            // failure.
            Toast.makeText(context, "console mode not supported", Toast.LENGTH_LONG).show();
        } else {
            OBDProtocolHelper.ping = "0100";
            postInitConnect();
        }
    }

    private void postInitConnect() {
        final Intent startConnectionManagerService = new Intent(context, CmdScheduler.class);
        OBDCardoctorApplication.startService(context, startConnectionManagerService, 0);
        lifeObserver.done();
    }
}
