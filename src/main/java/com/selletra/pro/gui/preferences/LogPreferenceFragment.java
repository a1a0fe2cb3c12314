/*
 * Builds the logging screen from XML. One entry opens ClearLogPref, another asks the hosting
 * SettingsActivity to send the debug log, and a checkbox mirrors the send-statistics flag kept by
 * SharedPreferencesManager. The application context is stored in onCreate before the setup calls
 * because the click listeners and the change callback use it later.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.SharedPreferencesManager;

import java.io.File;
import java.io.IOException;

/**
 * Preference fragment which handles logging preferences
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LogPreferenceFragment extends AbstractPreferenceFragment {

    /* (non-Javadoc)
       * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
       */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource( R.xml.pref_logging );

        context = getActivity().getApplicationContext ();
        setUpLogging();
        setUpStatistics();
    }

    private static final String tag = "NewSettings";
    private Context context;
    CheckBoxPreference checkBoxSendStatistic;

    private void setUpStatistics() {
        checkBoxSendStatistic = (CheckBoxPreference) findPreference("sendStatisticsKey");
        // The checkbox is loaded from SharedPreferencesManager rather than from its own stored
        // value, so the display follows the manager's flag.
        checkBoxSendStatistic.setChecked(SharedPreferencesManager.isSendStatistics( context ));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Changes to sendStatisticsKey are copied back to the manager, keeping both stores equal;
        // other keys are ignored.
        if(key.equals("sendStatisticsKey")){
            boolean sendStatistics = sharedPreferences.getBoolean(key, false);
            SharedPreferencesManager.setIsSendStatistics( context, sendStatistics );
        }
    }

    private void setUpLogging() {
        Preference clearLogPreference = findPreference("clear_log_preference");
        clearLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent clearLogIntent = new Intent(context, ClearLogPref.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                context.startActivity(clearLogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return false;
            }
        });

        Preference sendM = findPreference("send_message");
        sendM.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The host must be SettingsActivity or this cast throws. Sending happens only
                    // when the debug log file exists; otherwise a toast reports that it is
                    // missing.
                    SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                    final File logFile = Logger.getLogFile(context, Logger.LogTypes.TYPE_DEBUG);
                    if (logFile.exists()) {
                        settingsActivity.sendMessage();
                    } else {
                        Toast.makeText(context, R.string.err_log_file_not_exists,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    // An IOException from locating the log file is logged under tag and shown to
                    // the user as a bad storage state.
                    Logger.error(context, tag,
                            "Failed to append log file to mail",e);
                    Toast.makeText(context,
                            R.string.err_bad_sd_state,
                            Toast.LENGTH_LONG).show();
                }
                // Returning false leaves any further click handling of the preference to the
                // default behaviour.
                return false;
            }
        });
    }
}
