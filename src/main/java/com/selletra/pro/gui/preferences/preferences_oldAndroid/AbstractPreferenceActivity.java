package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.selletra.pro.gui.preferences.AbstractPreferenceFragment;

/**
 * Pre-Honeycomb twin of AbstractPreferenceFragment: while resumed it listens to the default shared
 * preferences and shows the current value of every list and text preference as its summary.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractPreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AbstractPreferenceFragment.showValueSummaries(getPreferenceScreen(), preferences);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        preferenceChanged(sharedPreferences, key);
    }

    /**
     * Shows the stored value of the preference with this key as its summary.
     */
    protected void preferenceChanged(SharedPreferences sharedPreferences, String key) {
        AbstractPreferenceFragment.showValueSummary(findPreference(key), sharedPreferences);
    }
}
