/*
 * Starts an OBD session over Wi-Fi once the device's Wi-Fi radio is on. connectTransportLevel
 * checks the radio and reports a disabled radio to the LifeObserver. Otherwise it sets
 * application-wide flags (whether the adapter's MAC is blacklisted, and the ping command) and
 * hands off to wifiPostInitConnect. That step records the current SSID as the adapter name, starts
 * the CmdScheduler service flagged as Wi-Fi, and only then signals done to the observer.
 */
package com.selletra.pro.gui.activity.main_screen.connection;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.cmdhandler.OBDProtocolHelper;
import com.selletra.pro.scheduler.CmdScheduler;

public class WIFIConnectionHelper implements IDoConnect {

    private Context context;
    private LifeObserver lifeObserver;

    public WIFIConnectionHelper(Context context, LifeObserver lifeObserver) {
        this.context = context;
        this.lifeObserver = lifeObserver;
    }

    @Override
    public void connectTransportLevel() {
        final WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.getWifiState();
        // A disabled radio ends the attempt here: no service is started and done is never called.
        if (!wifi.isWifiEnabled()) {
            lifeObserver.hardwareDisabled("0");

        } else {
            OBDCardoctorApplication.withoutCAN = OBDCardoctorApplication.isBlackListMac(ConnectionContext.getMacAddress(context));
            if(OBDCardoctorApplication.consoleModeConnect){
                // The ping string lives in a static on OBDProtocolHelper and is set here, before
                // the scheduler service is started.
                OBDProtocolHelper.ping = "ATRV";
            }else{
                OBDProtocolHelper.ping = "0100";
            }
            wifiPostInitConnect(wifi);
        }

    }

    private void wifiPostInitConnect(WifiManager wifiManager) {
        Intent startConnectionManagerService = new Intent(context, CmdScheduler.class);
        startConnectionManagerService.putExtra("IS_WIFI", true);
        ConnectionContext.getConnectionContext().setAdapterName(getWifiName(wifiManager));
        OBDCardoctorApplication.startService(context, startConnectionManagerService, 0);

        lifeObserver.done();

    }

    /**
     * Returns the SSID only while the supplicant state maps to CONNECTED or OBTAINING_IPADDR. With
     * Wi-Fi off, no connection info, or any other state it returns null, and that null becomes the
     * adapter name.
     */
    private String getWifiName(WifiManager manager) {
        String result = null;

        if (manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();

            if (wifiInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    result = wifiInfo.getSSID();
                }
            }

        }

        return result;
    }
}
