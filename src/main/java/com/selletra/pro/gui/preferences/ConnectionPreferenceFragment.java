/*
 * Shows the connection settings screen and enables only the controls that apply to the stored
 * connection mode. In onCreate the mode codes are mapped to display names, and that map later
 * supplies the summary. Each onResume rebuilds the screen's state. It reads "connection_mode" from
 * the default shared preferences and enables or disables the Bluetooth and Wi-Fi categories and
 * their children. While ConnectionContext reports any state other than DISCONNECT, all connection
 * settings are locked.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConnectionPreferenceFragment extends AbstractPreferenceFragment {

    /**
     * Maps each connection_mode value code to its display string, e.g. "1" to the name at the same
     * index of connection_mode_string.
     */
    private Map<String, String> modes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_connection);
        modes = new HashMap<>();
        String[] modeStrings = getResources().getStringArray(R.array.connection_mode_string);
        String[] modesValues = getResources().getStringArray(R.array.connection_mode);
        // The two arrays are paired by index, so connection_mode_string must have at least as many
        // entries as connection_mode, or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < modesValues.length; i++) {
            modes.put(modesValues[i], modeStrings[i]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the base class's change handling for the mode key before setUpConnection reads the
        // same key.
        preferenceChanged(PreferenceManager.getDefaultSharedPreferences(getActivity()), "connection_mode");
        setUpConnection();
    }

    private void setUpConnection() {
        // Below Ice Cream Sandwich the entry at index 2 is dropped. Entries A,B,C,D become A,B,D,
        // and the values are rebuilt the same way so each name still matches its value. The list
        // must have at least four entries.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ListPreference bt_mode = (ListPreference) this.getPreferenceScreen().findPreference("bt_mode");
            CharSequence[] entries = {bt_mode.getEntries()[0], bt_mode.getEntries()[1], bt_mode.getEntries()[3]};
            bt_mode.setEntries(entries);
            CharSequence[] entryValues = {bt_mode.getEntryValues()[0], bt_mode.getEntryValues()[1], bt_mode.getEntryValues()[3]};
            bt_mode.setEntryValues(entryValues);
        }
        btpreference btDevicePreference = ((btpreference) this.getPreferenceScreen().findPreference("btdevice"));
        if (btDevicePreference != null) {
            // Tapping the device preference opens WizardActivity with the single tag
            // "start_single". Returning true marks the click as handled.
            btDevicePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                        ArrayList<String> tags = new ArrayList<>();
                        tags.add("start_single");
                        WizardActivity.start(getActivity(), tags, false, true);
                    return true;
                }
            });
        }

        final ListPreference connectionMode = (ListPreference) findPreference("connection_mode");
        // An empty default falls through to the default branch, which disables both categories. In
        // that case modes.get returns null, so the summary is set to null.
        final String connectionType = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("connection_mode", "");
        final PreferenceCategory bt = (PreferenceCategory) findPreference("pref_key_bt");
        final Preference deviceChooser = findPreference("btdevice");
        ListPreference btMode = (ListPreference) findPreference("bt_mode");
        CheckBoxPreference bt_auto_off = (CheckBoxPreference) findPreference("bt_auto_off");
        CheckBoxPreference btdisen = (CheckBoxPreference) findPreference("btdisen");
        final PreferenceCategory wifi = (PreferenceCategory) findPreference("pref_key_wi_fi");

        // With this set, a disabled category is also drawn greyed out, not only made
        // non-clickable.
        bt.setShouldDisableView(true);
        wifi.setShouldDisableView(true);

        connectionMode.setValue(connectionType);
        connectionMode.setSummary(modes.get(connectionType));
        findPreference("pref_key_connection_type").setEnabled(true);
        switch (connectionType) {
            case "1":     // Bluetooth
                bt.setEnabled(true);
                deviceChooser.setEnabled(true);
                btMode.setEnabled(true);
                bt_auto_off.setEnabled(true);
                btdisen.setEnabled(true);
                wifi.setEnabled(false);
                break;
            case "0":    //WiFi
                bt.setEnabled(false);
                deviceChooser.setEnabled(false);
                btMode.setEnabled(false);
                bt_auto_off.setEnabled(false);
                btdisen.setEnabled(false);
                wifi.setEnabled(true);
                break;
            case "2":    //BLE
                bt.setEnabled(true);
                deviceChooser.setEnabled(true);
                btMode.setEnabled(false);
                bt_auto_off.setEnabled(false);
                btdisen.setEnabled(false);
                wifi.setEnabled(false);
                break;
            // Mode "4" disables every Bluetooth and Wi-Fi control.
            case "4":
                bt.setEnabled(false);
                deviceChooser.setEnabled(false);
                btMode.setEnabled(false);
                bt_auto_off.setEnabled(false);
                btdisen.setEnabled(false);
                wifi.setEnabled(false);
                break;
            default:
                bt.setEnabled(false);
                wifi.setEnabled(false);
        }

        // This check runs after the switch, so it overrides whatever the switch enabled. While a
        // connection is not in DISCONNECT state, the mode cannot be changed.
        if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT) {
            disableConnectionSettings();
        }

    }

    /**
     * Disables the connection-type preference and both transport categories by key. All three keys
     * must exist in pref_connection, or this throws NullPointerException.
     */
    private void disableConnectionSettings() {
        Preference connectionType = findPreference("pref_key_connection_type");
        Preference bluetooth = findPreference("pref_key_bt");
        Preference wifi = findPreference("pref_key_wi_fi");
        connectionType.setEnabled(false);
        bluetooth.setEnabled(false);
        wifi.setEnabled(false);
    }

}
