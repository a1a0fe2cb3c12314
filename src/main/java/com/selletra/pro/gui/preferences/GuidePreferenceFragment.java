/*
 * Builds the wizard section of the settings as a preference screen made in code, with two entries.
 * Each entry carries an intent that opens WizardActivity on the tag list expanded from a
 * WizardScreenCreator group. Clicking an entry fires its intent through the standard Preference
 * mechanism, so no click listener is needed.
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

/**
 * Preference fragment which handles wizard item
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GuidePreferenceFragment extends AbstractPreferenceFragment
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen( getActivity() );
		// The whole screen is enabled only while the connection context reports disconnected; this
		// is read once at creation and not refreshed afterwards.
		screen.setEnabled( ConnectionContext.getConnectionContext().isDisconnected() );

		// Only the opening wizard passes true for showing the confirm button; the connection
		// wizard passes false.
		addPreference( screen, WizardScreenCreator.START_WIZARD, getString( R.string.title_pref_wizard_opening ), true );
		addPreference( screen, WizardScreenCreator.CONNECTION_WIZARD, getString( R.string.title_pref_wizard_connect ), false );

		setPreferenceScreen( screen );
	}


	/**
	 * Adds preference to the preferences group screen
	 *
	 * @param group preferences group screen
	 * @param tags   wizard tags to start with
	 * @param title  prefs title
	 */
	private void addPreference( PreferenceScreen group, String[] tags, String title, boolean shouldShowConfirmButton )
	{
		final Preference startWizard = new Preference( getActivity() );
		ArrayList<String> tagsList = WizardScreenCreator.getAllTags( tags );
		startWizard.setIntent( WizardActivity.getIntentForStart( getActivity(), tagsList, shouldShowConfirmButton, true ) );
		startWizard.setTitle( title );
		group.addPreference( startWizard );
	}
}
