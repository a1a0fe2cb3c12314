package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * Base of the settings fragments: while resumed it listens to the default shared preferences and
 * shows the current value of every list and text preference as its summary.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        showValueSummaries(getPreferenceScreen(), preferences);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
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
        showValueSummary(findPreference(key), sharedPreferences);
    }

    public static void showValueSummaries(PreferenceGroup group, SharedPreferences sharedPreferences) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                showValueSummaries((PreferenceGroup) preference, sharedPreferences);
            } else {
                showValueSummary(preference, sharedPreferences);
            }
        }
    }

    /**
     * A list shows the entry of the stored value, a text field the stored text; other kinds keep
     * their summary.
     */
    public static void showValueSummary(Preference preference, SharedPreferences sharedPreferences) {
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(sharedPreferences.getString(list.getKey(), list.getValue()));
            list.setSummary(index >= 0 ? list.getEntries()[index] : null);
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference text = (EditTextPreference) preference;
            text.setSummary(sharedPreferences.getString(text.getKey(), text.getText()));
        }
    }
}
