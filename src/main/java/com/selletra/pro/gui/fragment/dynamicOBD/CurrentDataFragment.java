/*
 * Lists the live-data commands that the connection context reports for the first PID start command
 * and opens a command screen for the tapped row. startItem passes the tapped command's id as
 * extras, choosing CommandActivityText when the command has no units and CommandActivity
 * otherwise. It also counts each open in a per-command "popular:" preference and stores the last
 * command in default preferences. Any activity started from this fragment opens only while the
 * connection is CONNECTED; otherwise the host activity is finished.
 */
package com.selletra.pro.gui.fragment.dynamicOBD;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.CommandActivity;
import com.selletra.pro.gui.activity.CommandActivityText;
import com.selletra.pro.scheduler.protocol.init.PidsHandler;
import com.selletra.pro.util.adapters.CurrentDataListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CurrentDataFragment extends CurrentListBaseFragment {
	private static String tag = "CurrentDataActivity";
	View view;
	private ListView lstCurrentData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// A view kept from an earlier creation is detached from its parent before the field is
		// replaced by a newly inflated view.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		try {
			view = inflater.inflate(R.layout.currentdata, null);
		} catch (InflateException e) {
		}

		lstCurrentData = (ListView) this.view.findViewById(R.id.currentdata_list);

		lstCurrentData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/** Gets called on every click on an item of the current data list */
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
				startItem(index);
			}
		});

		// The adapter is built once per view creation from the PID list for the first start
		// command.
		lstCurrentData.setAdapter(new CurrentDataListAdapter(getActivity(), ConnectionContext.getConnectionContext().getPIDsList(PidsHandler.pidsStartCMD[0])));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		((ArrayAdapter<?>) lstCurrentData.getAdapter()).notifyDataSetChanged();

	}
	/** Starts the command view for <tt>ind</tt> index in the
	 * current data commands list.
	 *
	 * @param ind The command index in the list.
	 * 
	 * @see com.selletra.pro.gui.activity.CommandActivityText
	 */
	void startItem(int ind) {
		Bundle extras = new Bundle();
		// The command and its units are both read from the adapter item at the tapped position.
		String cmd = ((CurrentDataListAdapter) lstCurrentData.getAdapter()).getItem(ind).getId();
		String units = ((CurrentDataListAdapter) lstCurrentData.getAdapter()).getItem(ind).getUnit();
		extras.putString("strNameCommands", cmd);

		List<String> strListCommands = new ArrayList<String>();
		strListCommands.add(cmd);
		extras.putStringArrayList("strListCommands", (ArrayList<String>) strListCommands);
		extras.putBoolean("isCombine", false);

		Intent theIntent;

		// An empty unit string selects the text-only screen.
		if (units.length() == 0) {
			theIntent = new Intent(getActivity(), CommandActivityText.class);
		}
		else {
			theIntent = new Intent(getActivity(), CommandActivity.class);
		}
     		
    	if (cmd != null) {
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

    		// The counter starts at 1 on the first open and grows by 1 on each later one, so three
    		// taps leave "popular:"+cmd at 3.
    		if (pref.contains("popular:"+cmd)) {
    			pref.edit().putInt("popular:"+cmd,pref.getInt("popular:"+cmd, 1) + 1).commit();
    		}
    		else {
    			pref.edit().putInt("popular:"+cmd,1).commit();

    		}
    		theIntent.putExtras(extras);
                       

			// The last opened command and the non-combined mode are also written to default
			// preferences, separately from the intent extras.
			PreferenceManager.getDefaultSharedPreferences(getActivity())
			.edit().putString("strNameCommands", cmd)
			.putBoolean("isCombine", false)
			.putBoolean("new_version0", true).commit();

    		startActivity(theIntent);
    	}
    }
	/**
	 * Every startActivity call from this fragment goes through this check; when not connected, the
	 * host activity is closed instead of opening the new one.
	 */
	@Override
	public void startActivity(Intent intent){
		if (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) 
			super.startActivity(intent);
		else getActivity().finish();
	}
}
