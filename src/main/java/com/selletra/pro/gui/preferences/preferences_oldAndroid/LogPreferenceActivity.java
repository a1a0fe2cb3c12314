/*
 * Sets up the logging settings. One entry opens ClearLogPref, and another emails the collected
 * logs through SupportSenderMail, but only when the debug log file exists. A toast reports a
 * missing file or an IOException.
 */
package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.gui.preferences.ClearLogPref;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.util.Logger;

import java.io.File;
import java.io.IOException;

public class LogPreferenceActivity extends AbstractPreferenceActivity {
    /**
     * Tag passed to Logger.error when attaching the log to a mail fails.
     */
    private static final String tag = "NewSettings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_logging);
        setUpLogging(this);
    }

    private void setUpLogging(PreferenceActivity _this) {
        Preference clearLog = _this.findPreference("clear_log_preference");
        clearLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getApplicationContext(), ClearLogPref.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return false;
            }
        });
        Preference sendMessage = _this.findPreference("send_message");
        sendMessage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    // Both getLogFile and sendMessage can throw IOException, and the catch below
                    // logs it and shows the bad storage state message.
                    File logFile = Logger.getLogFile(getBaseContext(), Logger.LogTypes.TYPE_DEBUG);
                    if (logFile.exists()) {
                        // Only the debug log's existence is checked here, but sendMessage attaches
                        // Logger.getAll, the full set of logs.
                        sendMessage();
                    } else {
                        Toast.makeText(getBaseContext(), R.string.err_log_file_not_exists, Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    Logger.error(getBaseContext(), tag, "Failed to append log file to mail", e);
                    Toast.makeText(getBaseContext(), R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    /**
     * Passes an empty recipient string and lets IOException reach the caller, which is the click
     * handler above.
     */
    public void sendMessage() throws IOException {
        SupportSenderMail.sendEmail(this, "", "inCarDoc Log", Logger.getAll(getApplicationContext()));
    }
}
