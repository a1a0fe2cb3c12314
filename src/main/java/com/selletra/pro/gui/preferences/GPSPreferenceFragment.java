package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.selletra.pro.R;

/**
 * GPS settings: the switch for recording the GPS track (enable_gps_rec_key, on by default), the
 * value that SettingsActivity's GPS header summarises.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GPSPreferenceFragment extends AbstractPreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        SwitchPreference recordGps = new SwitchPreference(getActivity());
        recordGps.setKey(getString(R.string.enable_gps_rec_key));
        recordGps.setTitle(R.string.enable_gps_rec);
        recordGps.setDefaultValue(true);
        screen.addPreference(recordGps);
        setPreferenceScreen(screen);
    }
}
