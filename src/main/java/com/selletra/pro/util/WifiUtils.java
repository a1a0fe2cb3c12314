package com.selletra.pro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current Wi-Fi network: whether it is on one, and its name and address.
 */
public class WifiUtils {

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The SSID without the quotes Android puts around it, or null when there is no Wi-Fi.
     */
    public static String getCurrentNetworkSSID(Context context) {
        WifiInfo info = getConnectionInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getCurrentNetworkBSSID(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return info == null ? null : info.getBSSID();
    }

    /**
     * Whether the phone is on the network with this SSID now.
     */
    public static boolean isSavedSSID(Context context, String ssid) {
        return ssid != null && isConnectedToWifi(context) && ssid.equals(getCurrentNetworkSSID(context));
    }

    private static WifiInfo getConnectionInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }
}
