/*
 * Builds a two-entry screen in code with no XML, and each entry launches the wizard with its tag
 * set expanded by WizardScreenCreator.getAllTags. The whole screen is enabled only while the
 * connection context reports disconnected, and that is checked once, in onCreate.
 */
package com.selletra.pro.gui.preferences.preferences_oldAndroid;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.fragment.wizard.WizardScreenCreator;

import java.util.ArrayList;

public class GuidePreferenceActivity extends AbstractPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(this);
        ps.setEnabled(ConnectionContext.getConnectionContext().isDisconnected());
		addPreference(ps, WizardScreenCreator.START_WIZARD, getString(R.string.title_pref_wizard_opening), true);
        addPreference(ps, WizardScreenCreator.CONNECTION_WIZARD, getString(R.string.title_pref_wizard_connect), false);
		setPreferenceScreen(ps);
	}

	/**
	 * Only the opening wizard passes true for disableConnectionBtnShowing; the final argument to
	 * getIntentForStart is true for both entries.
	 */
	private void addPreference(PreferenceScreen ps, String[] tags, String name, boolean disableConnectionBtnShowing) {
		Preference p = new Preference(this);
		ArrayList<String> allTags = WizardScreenCreator.getAllTags(tags);
		p.setIntent(WizardActivity.getIntentForStart(GuidePreferenceActivity.this, allTags, disableConnectionBtnShowing, true));
		p.setTitle(name);
		ps.addPreference(p);
	}
	
}
