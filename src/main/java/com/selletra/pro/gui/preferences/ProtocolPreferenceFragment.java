/*
 * Fills the ecu_con list with protocol choices: a built-in OBD II entry, the ECU names that
 * FileManager returns, and a final manual entry. It then locks the list while a connection is
 * active.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.util.FileManager;

import java.io.IOException;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProtocolPreferenceFragment extends AbstractPreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_protocol);
        setUpProtocol(this);
    }


    /**
     * Labels and stored values are built as parallel lists, so index i of one must match index i
     * of the other. For example, with ECU names A and B the labels are [OBD label, A, B, Manual
     * Setting] and the values are [OBD II, A, B, BT].
     */
    void setUpProtocol(PreferenceFragment instance) {

        ListPreference protocolPref = (ListPreference) instance.getPreferenceScreen().findPreference("ecu_con");
        ArrayList<String> entries = new ArrayList<>();
        ArrayList<String> entriesValue = new ArrayList<>();
        //res
        entries.add(getString(R.string.protocol_OBD));
        entriesValue.add("OBD II");
        try {
            entries.addAll(FileManager.getListEcuName(instance.getActivity()));
            entriesValue.addAll(FileManager.getListEcuName(instance.getActivity()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        entries.add("Manual Setting");
        entriesValue.add("BT");
        protocolPref.setEntries(entries.toArray(new String[0]));
        protocolPref.setEntryValues(entriesValue.toArray(new String[0]));
        // Any state other than DISCONNECT disables the list, so the protocol cannot be changed
        // while connected.
        if (ConnectionContext.getConnectionContext().getTypeState() != ConnectionContext.TypeState.DISCONNECT)
            disableProtocolSettings();
 }

    private void disableProtocolSettings() {
        Preference protocolPref = findPreference("ecu_con");
        protocolPref.setEnabled(false);
    }
}
