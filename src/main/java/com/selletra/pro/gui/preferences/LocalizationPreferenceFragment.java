/*
 * Loads the localization preferences from XML and makes the language list store its choice under a
 * separate key and restart the app. Units settings are locked in any connection state other than
 * disconnected.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.selletra.pro.CarDoctorUncaughtExceptionHandler;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;

/**
 * Preference fragment which handles localization preferences
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LocalizationPreferenceFragment extends AbstractPreferenceFragment {

    /* (non-Javadoc)
     * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_localization);
        setLocalization(this);

        // Only the DISCONNECT state leaves units and uk_gallon editable; both preferences must
        // exist in pref_localization, or findPreference returns null.
        if(ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT){
            disableUnitsSettings();
        }
    }

    /**
     * Stores the chosen language and restarts the application when it changes
     * @param instance fragment holding the language preference
     */
    public void setLocalization(PreferenceFragment instance) {
        // Works on any fragment whose screen has a "language" ListPreference, not only this one.
        ListPreference language = (ListPreference) instance.getPreferenceScreen().findPreference("language");
        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores the value under "localLanguage" in the default shared preferences; commit
                // writes it synchronously before the restart.
                PreferenceManager.getDefaultSharedPreferences( preference.getContext() ).edit ().putString ("localLanguage", newValue.toString ()).commit ();
                CarDoctorUncaughtExceptionHandler.restartApplication(preference.getContext(), true);
                // Returning false tells the ListPreference not to persist the new value under its
                // own key.
                return false;
            }
        });
    }

    /**
     * Disables units settings
     */
    private void disableUnitsSettings() {
        Preference units = findPreference("units");
        Preference uk_gallon = findPreference("uk_gallon");

        uk_gallon.setEnabled(false);
        units.setEnabled(false);
    }
}
