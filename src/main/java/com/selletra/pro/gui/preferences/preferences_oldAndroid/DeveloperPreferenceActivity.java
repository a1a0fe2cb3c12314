/*
 * Sets up the developer settings screen. It greys out the layout editor and fast access entries
 * and wires entries that open the ignored-command list and, only when the variant's isHaveComby()
 * is true, the acceleration settings. A theme choice is saved and then restarts the application,
 * and an auto-connection entry is built in code and appended to the screen.
 */
package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.selletra.pro.CarDoctorUncaughtExceptionHandler;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.AutoConnectionActivity;
import com.selletra.pro.gui.preferences.AccelerationConfig;
import com.selletra.pro.gui.preferences.IgnoreCMDListActivity;
import com.selletra.pro.monetization.variants.VariantsHelper;

public class DeveloperPreferenceActivity extends AbstractPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_developer);
        setUpDeveloper();
    }

    private void setUpDeveloper() {
        Preference layout = findPreference("layoutEditor");
        layout.setEnabled(false);
        Preference fastAccess = getPreferenceScreen().findPreference(
                "fast_access");
        fastAccess.setEnabled(false);
        Preference ignore = findPreference("ignore");
        ignore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context context = getApplicationContext();
                // The activity is started from the application context, which is not an activity,
                // so FLAG_ACTIVITY_NEW_TASK is needed for the launch to be allowed.
                context.startActivity(new Intent(context, IgnoreCMDListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return false;
            }
        });
        // The listener is attached only for variants where isHaveComby() is true; otherwise
        // acceleration_config keeps whatever behaviour its XML gives it.
        if (VariantsHelper.getCurrentVariant().isHaveComby()) {
            Preference acceleration_config = getPreferenceScreen().findPreference("acceleration_config");
            acceleration_config.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = getApplicationContext();
                    context.startActivity(new Intent(context, AccelerationConfig.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return false;
                }
            });
        }
        ListPreference theme = (ListPreference) getPreferenceScreen().findPreference("theme_key");
        if (theme != null) {
            theme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
                    // commit() writes synchronously, so the new theme is stored before the restart
                    // begins; returning false keeps the framework from saving the value itself or
                    // updating the list's selection.
                    edit.putString("theme_key", newValue.toString()).commit();
                    CarDoctorUncaughtExceptionHandler.restartApplication(preference.getContext(), true);
                    return false;
                }
            });
        }
        // Built in code instead of XML and added last, so it appears at the end of the screen, and
        // a click starts AutoConnectionActivity through the attached intent.
        Preference autoConnection = new Preference(DeveloperPreferenceActivity.this);
        autoConnection.setIntent(new Intent(DeveloperPreferenceActivity.this, AutoConnectionActivity.class));
        autoConnection.setTitle(R.string.autoconnection);
        getPreferenceScreen().addPreference(autoConnection);
    }
}
