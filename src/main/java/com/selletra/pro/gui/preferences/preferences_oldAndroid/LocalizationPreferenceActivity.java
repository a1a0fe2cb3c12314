/*
 * Shows the localization settings and makes a language choice restart the application. The chosen
 * value is written under the key localLanguage instead of the list's own key.
 */
package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.selletra.pro.CarDoctorUncaughtExceptionHandler;
import com.selletra.pro.R;

public class LocalizationPreferenceActivity extends AbstractPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_localization);
        localization(this);
    }

    /**
     * Takes the hosting activity as a parameter and does nothing when the screen has no language
     * entry.
     */
    public void localization(PreferenceActivity _this) {
        ListPreference language = (ListPreference) _this.getPreferenceScreen().findPreference("language");
        if (language != null) {
            language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
                    edit.putString("localLanguage", newValue.toString()).commit();
                    CarDoctorUncaughtExceptionHandler.restartApplication(preference.getContext(), true);
                    // Returning false stops the framework from storing the new value under
                    // "language", so only localLanguage holds the choice, and the list keeps its
                    // previous stored value.
                    return false;
                }
            });
        }
    }

    /**
     * Both uk_gallon and units must exist on the loaded screen, since neither lookup is
     * null-checked.
     */
    private void disableUnitsSettings() {
        Preference ukGallon = findPreference("uk_gallon");
        Preference units = findPreference("units");
        ukGallon.setEnabled(false);
        units.setEnabled(false);
    }
}
