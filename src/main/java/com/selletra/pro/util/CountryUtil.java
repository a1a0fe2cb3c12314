package com.selletra.pro.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.selletra.pro.helper.GPSLocationHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CountryUtil {
    private static final String TAG = "CountryUtil";
    private static final String CODE_UKRAINE = "UA";

    /**
     * Looks up the country of the last known location and stores whether it is Ukraine
     * (SharedPreferencesManager.isUkraune). The geocoder may go to the network, so call it off the
     * main thread. Without a location or an answer the stored value is kept and returned.
     */
    public static boolean checkUkraine(Context context) {
        LatLng location = GPSLocationHelper.getInstance(context).getLastKnownLocation(false);
        if (location != null) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(location.latitude, location.longitude, 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                    SharedPreferencesManager.setIsUkraune(context, CODE_UKRAINE.equals(addresses.get(0).getCountryCode()));
                }
            } catch (IOException e) {
                Logger.error(context, TAG, "geocoder failed", e);
            }
        }
        return SharedPreferencesManager.isUkraune(context);
    }
}
