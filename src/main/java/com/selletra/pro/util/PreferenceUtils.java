/*
 * Saves a LatLng into SharedPreferences as Gson JSON and reads it back, falling back to a default
 * value.
 */
package com.selletra.pro.util;

import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

public class PreferenceUtils {
    private static Gson gson = new Gson();

    public static void putLatLng(SharedPreferences prefs, String key, LatLng latLng) {
        FirebaseCrash.log("toJson PreferenceUtils");
        // commit writes to storage synchronously on the calling thread.
        prefs.edit().putString(key, gson.toJson(latLng)).commit();
    }

    public static LatLng getLatLng(SharedPreferences prefs, String key, LatLng defaultValue) {
        LatLng latLng;
        try {
            // A missing key hands Gson the default value's string form. Any RuntimeException
            // thrown while parsing makes the method return defaultValue.
            latLng = gson.fromJson(prefs.getString(key, String.valueOf(defaultValue)), LatLng.class);
        } catch (RuntimeException e) {
            latLng = defaultValue;
        }
        return latLng;
    }
}
