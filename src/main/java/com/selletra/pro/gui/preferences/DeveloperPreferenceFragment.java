/*
 * Shows the developer settings screen and wires two of its preferences. The "ignore" item opens
 * IgnoreCMDListActivity. Changing "theme_key" saves the new theme and restarts the whole
 * application. setUpDeveloper runs during onCreate, after the XML is inflated and the application
 * context is cached, because both click handlers depend on those steps.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.selletra.pro.CarDoctorUncaughtExceptionHandler;
import com.selletra.pro.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DeveloperPreferenceFragment extends AbstractPreferenceFragment {

    private Context context;
    private ListPreference inCarDocURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_developer);
        // This is the application context, not the activity, so any activity started from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        context = getActivity().getApplicationContext();
        setUpDeveloper(this);
        inCarDocURL = (ListPreference) this.getPreferenceScreen().findPreference("incardocUrl");
    }

    /**
     * Looks up the preferences on the given fragment's screen and attaches listeners to "ignore"
     * and "theme_key". Both keys must exist in pref_developer, or setting a listener throws
     * NullPointerException.
     */
    private void setUpDeveloper(PreferenceFragment instance) {
        final Preference layoutEditor = instance.getPreferenceScreen().findPreference("layoutEditor");
        final Preference fastAccess = instance.getPreferenceScreen().findPreference("fast_access");
        final Preference ignore = instance.getPreferenceScreen().findPreference("ignore");
        final EditTextPreference customUrlPreference = (EditTextPreference) instance.getPreferenceScreen().findPreference("key_custom_url");
        final ListPreference themeKey = (ListPreference) instance.getPreferenceScreen().findPreference("theme_key");
        final ListPreference inCarDocUrlPreference = (ListPreference) instance.getPreferenceScreen().findPreference("incardocUrl");

        ignore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                context.startActivity(new Intent(context, IgnoreCMDListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs.
                return false;
            }
        });
        //onPreferenceChange listener runs BEFORE the value is stored to the SharedPreferences
        //so the new value is written explicitly before the application is restarted
        themeKey.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit().putString("theme_key", newValue.toString()).commit();
                CarDoctorUncaughtExceptionHandler.restartApplication(preference.getContext(), true);
                // Returning false stops the framework from storing the value again, since it was
                // already committed above.
                return false;
            }
        });
    }

    private void disableConnectionSettings() {
        Preference writeDelay = this.findPreference(getString(R.string.key_write_delay));
        writeDelay.setEnabled(false);
    }
}
