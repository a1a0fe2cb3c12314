/*
 * Shows the same two wizard entries as a plain list and starts WizardActivity directly on a click.
 * Each title's position in the list decides which tag group and confirm-button flag the click
 * handler passes to launch, so the order of the add calls and the switch cases must stay in step.
 */
package com.selletra.pro.gui.preferences;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.WizardActivity;
import com.selletra.pro.gui.fragment.wizard.WizardScreenCreator;

import java.util.ArrayList;

public class GuidesActivity extends LocalizedActivity
{
	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_guides );
		ListView listView = (ListView) findViewById( R.id.list_view );
		ArrayList<String> strings = new ArrayList<>();
		strings.add( getString( R.string.title_pref_wizard_opening ) );
		strings.add( getString( R.string.title_pref_wizard_connect ) );
		// The disconnected state is checked once here for the list and again in getView for each
		// row, so rows drawn later reflect the connection state at that moment.
		listView.setEnabled( ConnectionContext.getConnectionContext().isDisconnected() );
		listView.setAdapter( new ArrayAdapter<String>( this, R.layout.preference_list_item_1, strings )
		{
			@NonNull
			@Override
			public View getView( int position, @Nullable View convertView, @NonNull ViewGroup parent )
			{
				View view = super.getView( position, convertView, parent );
				view.setEnabled( ConnectionContext.getConnectionContext().isDisconnected() );
				return view;
			}
		} );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// Positions other than 0 and 1 match no case and do nothing.
				switch ( position )
				{
					case 0:
						launch( WizardScreenCreator.START_WIZARD, true );
						break;
					case 1:
						launch( WizardScreenCreator.CONNECTION_WIZARD, false );
						break;
				}
			}
		} );
	}

	private void launch( String[] wizardTags, boolean shouldShowConfirmButton )
	{
		// Expands the group into its full tag list before starting the wizard, the same way the
		// preference fragment builds its intents.
		ArrayList<String> allTags = WizardScreenCreator.getAllTags( wizardTags );
		WizardActivity.start( this, allTags, shouldShowConfirmButton, true );
	}
}
