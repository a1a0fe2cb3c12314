/*
 * Fills the ECU protocol list in code instead of from fixed XML entries. The list holds OBD II
 * first, then the ECU names from FileManager, then a manual setting. The list is disabled while a
 * connection is active.
 */
package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.util.FileManager;

import java.io.IOException;
import java.util.ArrayList;

public class ProtocolPreferenceActivity extends AbstractPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_protocol);
        protocol();
    }

    private void protocol() {
        ListPreference ecu_con = (ListPreference) getPreferenceScreen().findPreference(
                "ecu_con");
        // Labels and values stay aligned by index. For ECU names A and B the labels are [OBD
        // label, A, B, Manual Setting] and the values are [OBD II, A, B, BT], so each ECU name is
        // its own value.
        ArrayList<String> labelsArray = new ArrayList<String>();
        ArrayList<String> valueArray = new ArrayList<String>();
        labelsArray.add(getApplicationContext().getString(R.string.protocol_OBD));
        valueArray.add("OBD II");
        // If the first getListEcuName call throws, neither list gets ECU names, and the entries
        // fall back to the OBD II and manual options only.
        try {
            labelsArray.addAll(FileManager.getListEcuName(this));
            valueArray.addAll(FileManager.getListEcuName(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
        labelsArray.add("Manual Setting");
        valueArray.add("BT");
        ecu_con.setEntries(labelsArray.toArray(new String[]{}));
        ecu_con.setEntryValues(valueArray.toArray(new String[]{}));
        if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT) {
            disableProtocolSettings();
        }
    }

    private void disableProtocolSettings() {
        Preference protocol = findPreference("ecu_con");
        protocol.setEnabled(false);
    }
}
