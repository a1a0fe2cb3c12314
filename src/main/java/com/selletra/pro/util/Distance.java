/*
 * Three radius choices, each with a label resource and a size in meters. The choice is saved by
 * ordinal under "key_pref_distance" in the default shared preferences.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;

import com.selletra.pro.R;

public enum Distance {
    SHORT(R.string.hint_distance_short, 50),
    MIDDLE(R.string.hint_distance_middle, 100),
    LONG(R.string.hint_distance_long, 200);

    @StringRes
    private final int distanceName;
    private final int meters;

    Distance(@StringRes int distanceName, int meters) {
        this.distanceName = distanceName;
        this.meters = meters;
    }

    public static Distance restore(Context context) {
        return Distance.restore(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static Distance restore(SharedPreferences prefs) {
        // Falls back to SHORT when nothing is stored. The stored number is an ordinal: 2 restores
        // LONG (200 m), so reordering the constants changes what old values mean.
        return Distance.values()[prefs.getInt("key_pref_distance", Distance.SHORT.ordinal())];
    }

    public void save(Context context) {
        save (PreferenceManager.getDefaultSharedPreferences(context));
    }

    public void save(SharedPreferences prefs) {
        // commit writes synchronously, before this method returns.
        prefs.edit().putInt("key_pref_distance", this.ordinal()).commit();
    }

    @StringRes
    public int getDistanceName() {
        return distanceName;
    }

    public int getMeters() {
        return meters;
    }
}
