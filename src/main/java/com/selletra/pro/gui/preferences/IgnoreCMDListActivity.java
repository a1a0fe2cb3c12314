/*
 * Lets the user pick command keys from a fixed list and stores the choice as one semicolon-joined
 * string in default shared preferences under IGNORED_COMMAND_KEY. onCreate builds CMDItems
 * entries, checks those whose key appears in the stored string, and hands them to
 * IgnoredCMDAdapter. Tapping a row flips the item's checked flag in memory only. onPause writes
 * the checked keys back, so changes are stored only once the activity pauses.
 */
package com.selletra.pro.gui.preferences;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IgnoreCMDListActivity extends BaseActivity
{
	private IgnoredCMDAdapter ignoredCMDAdapter;
	/**
	 * The stored value has the form "03;ATRV;", with a separator after every checked key.
	 */
	public static String IGNORED_COMMAND_KEY = "ignored_command_key";

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.simple_list_view );

		ListView list = (ListView) findViewById( R.id.ignored_list );
		ignoredCMDAdapter = new IgnoredCMDAdapter( this, R.layout.ignored_list_item );
		// Each entry pairs a title and subtitle with the literal key that is saved; a stored key
		// checks every entry whose key equals it.
		List<CMDItems> items = new ArrayList<>();
		items.add( new CMDItems( getString( R.string.ignore_03 ), getString( R.string.ignore_sub_03 ), "03", false ) );
		items.add( new CMDItems( getString( R.string.ignore_07 ), getString( R.string.ignore_sub_07 ), "07", false ) );
		items.add( new CMDItems( getString( R.string.ignore_0A ), getString( R.string.ignore_sub_0A ), "0A", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATRV ), getString( R.string.ignore_sub_ATRV ), "ATRV", false ) );
		items.add( new CMDItems( getString( R.string.ignore_09 ), getString( R.string.ignore_sub_09 ), "09", false ) );
		items.add( new CMDItems( getString( R.string.ignore_02 ), getString( R.string.ignore_sub_02 ), "02", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP0 ), getString( R.string.ignore_sub_ATSP0 ), "ATSP0", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP1 ), getString( R.string.ignore_sub_ATSP1 ), "ATSP1", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP2 ), getString( R.string.ignore_sub_ATSP2 ), "ATSP2", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP3 ), getString( R.string.ignore_sub_ATSP3 ), "ATSP3", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP4 ), getString( R.string.ignore_sub_ATSP4 ), "ATSP4", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP5 ), getString( R.string.ignore_sub_ATSP5 ), "ATSP5", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP6 ), getString( R.string.ignore_sub_ATSP6 ), "ATSP6", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP7 ), getString( R.string.ignore_sub_ATSP7 ), "ATSP7", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP8 ), getString( R.string.ignore_sub_ATSP8 ), "ATSP8", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSP9 ), getString( R.string.ignore_sub_ATSP9 ), "ATSP9", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSPA ), getString( R.string.ignore_sub_ATSPA ), "ATSPA", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSPB ), getString( R.string.ignore_sub_ATSPB ), "ATSPB", false ) );
		items.add( new CMDItems( getString( R.string.ignore_ATSPC ), getString( R.string.ignore_sub_ATSPC ), "ATSPC", false ) );

		// initialize variable to keep stored values.
		String[] ignStr = PreferenceManager.getDefaultSharedPreferences( this ).getString( IGNORED_COMMAND_KEY, "" ).split( ";" );
		// mark the stored commands as checked
		for ( String itemKey : ignStr )
		{
			// Splitting drops the trailing empty piece, so "03;ATRV;" yields 03 and ATRV and both
			// matching entries are checked; stored keys that no entry has are ignored.
			for ( CMDItems cmdItem : items )
			{
				if ( cmdItem.getKey().equals( itemKey ) )
				{
					cmdItem.setChecked( true );
				}
			}
		}
		// Items are added after their checked state is set, so the first draw already shows the
		// stored selection.
		ignoredCMDAdapter.addAll( items );

		list.setAdapter( ignoredCMDAdapter );

	}

	@Override
	protected ServiceConnection getServiceConnection()
	{
		return null;
	}

	@Override
	protected String getDescription()
	{
		return getScreenName();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saving on every pause means each toggle is stored when the user leaves the screen, with
		// no explicit save step.
		saveIgnoredItems();
	}

	private void saveIgnoredItems()
	{
		// Rebuilds the whole value from the adapter's items in list order: checking 07 and ATSP0
		// gives "07;ATSP0;". With nothing checked no key is written, so the next onCreate checks
		// nothing.
		String result = "";
		for ( int i = 0; i < ignoredCMDAdapter.getCount(); i++ )
		{
			CMDItems item = ignoredCMDAdapter.getItem( i );
			if ( item.isChecked() )
			{
				result += item.getKey() + ";";
			}
		}
		// commit writes synchronously, so the value is stored before the pause continues.
		PreferenceManager.getDefaultSharedPreferences( this ).edit().putString( IGNORED_COMMAND_KEY, result ).commit();
	}

	// It's not typical adapter, it's simplest for this case
	private class IgnoredCMDAdapter extends ArrayAdapter<CMDItems>
	{
		/**
		 * Taken from the system service in the constructor and used in getView when no recycled
		 * row is offered.
		 */
		LayoutInflater inflater;
		Context context;

		public IgnoredCMDAdapter( @LayoutRes Context context, int resource )
		{
			super( context, resource );
			inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public void add( @Nullable CMDItems object )
		{
			super.add( object );
		}

		@NonNull
		@Override
		public View getView( int position, View convertView, @NonNull ViewGroup parent )
		{
			LinearLayout view;
			// Check if an existing view is being reused, otherwise inflate the view
			if ( convertView == null )
			{
				// Rows are always inflated from ignored_list_item; a recycled convertView is
				// reused and fully rebound below.
				view = (LinearLayout) inflater.inflate( R.layout.ignored_list_item, parent, false );
			}
			else
			{
				view = (LinearLayout) convertView;
			}
			final CMDItems cmdItems = getItem( position );
			if ( null != cmdItems )
			{
				TextView textView = (TextView) view.findViewById( R.id.ignored_list_item_text );
				TextView textViewSubtitle = (TextView) view.findViewById( R.id.ignored_list_item_text_subtitle );
				textView.setText( cmdItems.getTitle() );
				textViewSubtitle.setText( cmdItems.getSecondaryText() );
				final CheckBox checkBox = (CheckBox) view.findViewById( R.id.ignored_list_item_check_box );
				checkBox.setChecked( cmdItems.isChecked() );
				// The listener is reassigned at each bind, so a recycled row toggles the item it
				// now shows. The checkbox and the model are updated together, keeping the row in
				// line with what onPause saves.
				view.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						boolean checked = !cmdItems.isChecked();
						checkBox.setChecked( checked );
						cmdItems.setChecked( checked );
					}
				} );
			}

			return view;
		}
	}

	private class CMDItems
	{
		String title;
		String secondaryText;
		String key;
		/**
		 * Set from the stored keys in onCreate, flipped by row clicks, and read by
		 * saveIgnoredItems.
		 */
		boolean checked;

		public void setChecked( boolean checked )
		{
			this.checked = checked;
		}

		public CMDItems( String title, String secondaryText, String key, boolean checked )
		{
			this.title = title;
			this.secondaryText = secondaryText;
			this.key = key;
			this.checked = checked;
		}

		public String getTitle()
		{
			return title;
		}

		public String getSecondaryText()
		{
			return secondaryText;
		}

		public String getKey()
		{
			return key;
		}

		public boolean isChecked()
		{
			return checked;
		}
	}
}
