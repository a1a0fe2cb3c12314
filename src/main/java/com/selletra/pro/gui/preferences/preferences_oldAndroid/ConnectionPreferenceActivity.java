/*
 * Builds the connection settings screen from XML and, on every resume, reads the stored
 * connection_mode to decide which Bluetooth and Wi-Fi controls are enabled. onCreate fills a
 * value-to-label map from two parallel string arrays, and setUpConnection later uses it for the
 * mode summary. onResume first passes connection_mode to the base class's preferenceChanged and
 * then runs setUpConnection. While the shared connection state is anything other than DISCONNECT,
 * the connection type, Bluetooth and Wi-Fi groups are all disabled after the mode-based choices
 * are applied.
 */
package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.preferences.btpreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnectionPreferenceActivity extends AbstractPreferenceActivity {
    private btpreference bt;
    /**
     * Maps each stored connection_mode value to its display label, for example the value "1" to
     * the label at the same index of the label array; filled once in onCreate.
     */
    private Map<String, String> modes;
    private Context context;
    /**
     * Assigned only on pre-ICE_CREAM_SANDWICH devices, and its null check stops the entry trimming
     * from running again when onResume calls setUpConnection repeatedly.
     */
    private ListPreference bt_mode;
    private Preference WiFiDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_connection);
        modes = new HashMap<String, String>();
        String[] mods = getResources().getStringArray(R.array.connection_mode_string);
        String[] mods_val = getResources().getStringArray(R.array.connection_mode);
        // The arrays are paired by index with values as keys, so the label array must be at least
        // as long as the value array or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mods_val.length; i++) {
            modes.put(mods_val[i], mods[i]);
        }
    }

    /**
     * Every lookup here except btdevice is used without a null check, so all of these keys must
     * exist in pref_connection and the resource must already be loaded.
     */
    private void setUpConnection() {
        // Below ICE_CREAM_SANDWICH the bt_mode list keeps only entries 0, 1 and 3, so the list must hold at
        // least four entries; labels and values are trimmed the same way to stay aligned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && bt_mode == null) {
            bt_mode = (ListPreference) getPreferenceScreen().findPreference(
                    "bt_mode");
            CharSequence[] ent = {bt_mode.getEntries()[0],
                    bt_mode.getEntries()[1], bt_mode.getEntries()[3]};
            bt_mode.setEntries(ent);
            ent = new CharSequence[]{bt_mode.getEntryValues()[0],
                    bt_mode.getEntryValues()[1], bt_mode.getEntryValues()[3]};
            bt_mode.setEntryValues(ent);
        }
        WiFiDevice = getPreferenceScreen().findPreference("WiFi_device");
        bt = (btpreference) getPreferenceScreen().findPreference("btdevice");
        if (bt != null) {
            // A tap on the device entry opens the wizard with only the "start_single" tag, and
            // returning true marks the click as handled so no default action follows.
            bt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ArrayList<String> tags = new ArrayList<>();
                    tags.add("start_single");
                    WizardActivity.start(ConnectionPreferenceActivity.this, tags, false, true);
                    return true;
                }
            });
        }
        ListPreference connection_mode = (ListPreference) findPreference("connection_mode");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved mode the empty default falls into the default case, and the summary
        // becomes the map's label for "", which is null unless the value array contains an empty
        // string.
        String connection_mode_string = pref.getString("connection_mode", "");
        PreferenceCategory bt = (PreferenceCategory) findPreference("pref_key_bt");
        Preference deviceChooser = findPreference("btdevice");
        ListPreference bt_mode = (ListPreference) findPreference("bt_mode");
        CheckBoxPreference bt_auto_off = (CheckBoxPreference) findPreference("bt_auto_off");
        CheckBoxPreference btdisen = (CheckBoxPreference) findPreference("btdisen");
        PreferenceCategory wifi = (PreferenceCategory) findPreference("pref_key_wi_fi");
        // With setShouldDisableView(true), a disabled category also draws its views greyed out,
        // not just ignoring clicks.
        bt.setShouldDisableView(true);
        wifi.setShouldDisableView(true);
        connection_mode.setValue(connection_mode_string);
        connection_mode.setSummary(modes.get(connection_mode_string));
        // The type group is re-enabled on every pass, which undoes an earlier
        // disableConnectionSettings; that method runs again below if a connection is still active.
        findPreference("pref_key_connection_type").setEnabled(true);
        // Mode "1" enables every Bluetooth option, "2" keeps only the category and device chooser,
        // "0" enables only Wi-Fi, and "4" disables both. Any other value disables just the two
        // categories and leaves the Bluetooth children as they were.
        switch (connection_mode_string) {
            case "1":
                bt.setEnabled(true);
                deviceChooser.setEnabled(true);
                bt_mode.setEnabled(true);
                bt_auto_off.setEnabled(true);
                btdisen.setEnabled(true);
                wifi.setEnabled(false);
                break;
            case "0":
                bt.setEnabled(false);
                deviceChooser.setEnabled(false);
                bt_mode.setEnabled(false);
                bt_auto_off.setEnabled(false);
                btdisen.setEnabled(false);
                wifi.setEnabled(true);
                break;
            case "2":
                bt.setEnabled(true);
                deviceChooser.setEnabled(true);
                bt_mode.setEnabled(false);
                bt_auto_off.setEnabled(false);
                btdisen.setEnabled(false);
                wifi.setEnabled(false);
                break;
            case "4":
                bt.setEnabled(false);
                deviceChooser.setEnabled(false);
                bt_mode.setEnabled(false);
                bt_auto_off.setEnabled(false);
                btdisen.setEnabled(false);
                wifi.setEnabled(false);
                break;
            default:
                bt.setEnabled(false);
                wifi.setEnabled(false);
                break;
        }
        // Placed last so it overrides the mode-based enabling above whenever the connection state
        // is not DISCONNECT.
        if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT) {
            disableConnectionSettings();
        }
    }

    private void disableConnectionSettings() {
        Preference connectionType = findPreference("pref_key_connection_type");
        Preference bluetooth = findPreference("pref_key_bt");
        Preference wifi = findPreference("pref_key_wi_fi");
        connectionType.setEnabled(false);
        bluetooth.setEnabled(false);
        wifi.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reassigning the current summary makes the preference notify its view again so the
        // displayed text is refreshed; btdevice must exist because the result is not null-checked.
        btpreference b = (btpreference) getPreferenceScreen().findPreference("btdevice");
        b.setSummary(b.getSummary());
        // Hands connection_mode to the base class's change handler before setUpConnection reads
        // the same key.
        preferenceChanged(PreferenceManager.getDefaultSharedPreferences(this), "connection_mode");
        setUpConnection();

    }
}
