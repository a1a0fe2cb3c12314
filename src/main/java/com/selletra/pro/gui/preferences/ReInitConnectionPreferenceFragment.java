/*
 * Builds a one-entry settings screen in code, whose single item launches the connection wizard
 * through WizardActivity. The whole screen is enabled only while ConnectionContext reports a
 * disconnected state, so the wizard cannot be started from here during an active connection.
 */
package com.selletra.pro.gui.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.fragment.wizard.WizardScreenCreator;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReInitConnectionPreferenceFragment extends AbstractPreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        root.setEnabled(ConnectionContext.getConnectionContext().isDisconnected());
        addPreference(root, WizardScreenCreator.CONNECTION_WIZARD, getString(R.string.title_pref_wizard_connect), false);
        setPreferenceScreen(root);
    }

    /**
     * Wraps a wizard launch in a plain Preference. The given tags are expanded by
     * WizardScreenCreator.getAllTags and placed into the start intent, so tapping the item starts
     * WizardActivity with those screens; startConfirm is passed through unchanged.
     */
    private void addPreference(PreferenceScreen screen, String[] tags, String title, boolean startConfirm) {
        Preference pref = new Preference(getActivity());
        ArrayList<String> list = WizardScreenCreator.getAllTags(tags);
        pref.setIntent(WizardActivity.getIntentForStart(getActivity(), list, startConfirm, true));
        pref.setTitle(title);
        screen.addPreference(pref);
    }
}
