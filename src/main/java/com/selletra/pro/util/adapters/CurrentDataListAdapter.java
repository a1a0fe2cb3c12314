/*
 * Builds the list of live-data commands for a screen as an ArrayAdapter that holds command items
 * and separator rows. The constructor fills the list once. When the external protocol is active,
 * external commands come first. Then come a "popular" separator with the most-used commands,
 * ranked by per-command counts kept in the default SharedPreferences, and a "general" separator
 * with every remaining command. getView tells the two row kinds apart by a null id and draws each
 * with its own fill method; because rows are recycled, each fill method resets what the other one
 * changes.
 */
package com.selletra.pro.util.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.StorageCommand;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CurrentDataListAdapter extends ArrayAdapter<IDynamicBaseCMD> {
	private static String LOG_TAG = "SelectCmdCombinAdapter";
	private final Activity activity;

	public CurrentDataListAdapter(Activity activity,boolean  [] pids ) {
		super(activity, R.layout.current_data_list_item);
		this.activity = activity;
		this.pids=pids;
		// External commands come first; the general list is loaded once, after them.
		if(OBDCardoctorApplication.externalProtocol){
		    loadDataSpetialData();
		}
		loadDataGeneralData();
	}
	/**
	 * Set from the "pids" preference in loadDataGeneralData and passed to getOldCmd to pick the
	 * command set; defaults to true.
	 */
	private boolean supportedpids=true;
	private boolean [] pids=null;
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	/**
	 * Appends each current-session external command the adapter does not already hold; getPosition
	 * compares with equals, so a command repeated in the source list is added once.
	 */
	private void loadDataSpetialData(){
	    List<IDynamicBaseCMD> curentList = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getExternal();
	    for (IDynamicBaseCMD item : curentList) {
	        if(getPosition(item)<0){
	            add(item);	
	        }
	    }	
	}	
	
	private void loadDataGeneralData(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		supportedpids = pref.getBoolean("pids", true);
		Base popular = new Base((String) null);
		popular.setDesc("popular");

		Base general = new Base((String) null);
		general.setDesc("general");
		List<IDynamicBaseCMD> curentList =StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getOldCmd(supportedpids);

		HashMap<String, Integer> map = new HashMap<String, Integer>();
		ValueComparator bvc = new ValueComparator(map);
		TreeMap<String, Integer> sorted_map = new TreeMap<String, Integer>(bvc);

		// Seeds a count of 2 for a fixed set of commands only when no count is stored for them, so
		// existing counts are never overwritten; each write is committed before pref.getAll()
		// below reads every key.
		if (!pref.contains("popular:" + VirtualData.SPEED.getObdKey()))
			pref.edit().putInt("popular:" + VirtualData.SPEED.getObdKey(), 2)
					.commit();
		if (!pref.contains("popular:010C"))
			pref.edit().putInt("popular:010C", 2).commit();
		if (!pref.contains("popular:0105"))
			pref.edit().putInt("popular:0105", 2).commit();
		if (!pref.contains("popular:ATRV"))
			pref.edit().putInt("popular:ATRV", 2).commit();
		if (!pref.contains("popular:0#01"))
			pref.edit().putInt("popular:0#01", 2).commit();
		if (!pref.contains("popular:0#02"))
			pref.edit().putInt("popular:0#02", 2).commit();
		if (!pref.contains("popular:0#03"))
			pref.edit().putInt("popular:0#03", 2).commit();
		if (!pref.contains("popular:0#04"))
			pref.edit().putInt("popular:0#04", 2).commit();
		if (!pref.contains("popular:0#06"))
			pref.edit().putInt("popular:0#06", 2).commit();

		// Collects every "popular:" key into map under its command id, e.g. "popular:010C" with
		// count 2 becomes "010C" → 2.
		Map<String, ?> allEntries = pref.getAll();
		for (String str : allEntries.keySet()) {
			if (str.startsWith("popular:"))
				map.put(str.substring("popular:".length()),
						pref.getInt(str, 0));

		}
		// putAll orders the ids by count, highest first, through ValueComparator, which reads map,
		// so map must be filled before this call; e.g. {010C=5, ATRV=2, 0105=3} iterates 010C,
		// 0105, ATRV.
		sorted_map.putAll(map);
		add(popular);
		int popularCount = 0;
		// Every command whose id matches the ranked key is added under the popular header; the
		// limit is checked only after a whole key, so the section stops at 10 rows, or more when
		// one id matches several commands, and keys with no matching command add nothing.
		for (Map.Entry<String, Integer> entry : sorted_map.entrySet()) {
			for (IDynamicBaseCMD item : curentList) {
				if (entry.getKey().equals(item.getId())) {
					add(item);
					popularCount++;
				}
			}
			if (popularCount > 9)
				break;
		}
		add(general);
		// Commands already listed under popular are skipped by getPosition, so each appears once
		// across the two sections.
		for (IDynamicBaseCMD item : curentList) {
		    if(getPosition(item)<0){
		        add(item);
		    }
		}
	}

	/**
	 * Orders keys by their count in base, descending.
	 */
	class ValueComparator implements Comparator<String> {

		Map<String, Integer> base;

		public ValueComparator(Map<String, Integer> base) {
			this.base = base;
		}

		// Note: this comparator imposes orderings that are inconsistent with
		// equals.
		public int compare(String a, String b) {
			// Because 0 is never returned, sorted_map.get would never find a key, so the map is
			// only iterated; a key absent from base would unbox null and throw, which cannot
			// happen here since sorted_map only receives keys of base.
			if (base.get(a) >= base.get(b)) {
				return -1;
			} else {
				return 1;
			} // returning 0 would merge keys
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses the recycled row when one is given, otherwise inflates a new one.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.current_data_list_item, parent, false);
		}

		// A null id marks a separator row, whose description becomes the header text.
		if (this.getItem(position).getId() != null) {
			String cmd = this.getItem(position).getId();
			fillViewCmd(view, cmd,position);
		} else {
			fillViewSeparator(view, this.getItem(position).getDesc());
		}
		return view;
	}

	private void fillViewCmd(View view, String cmd,int position) {
		// Reset because a recycled view may have been a separator, which sets a gray background
		// and disables the view.
		view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		view.setEnabled(true);
		try {
			Integer.parseInt(cmd.substring(2), 16);
		} catch (Exception e) {

		}
		TextView tv = (TextView) view.findViewById(R.id.item_title);
		tv.setTextSize(20);
		ImageView pIndicator = (ImageView) view
				.findViewById(R.id.item_pindicator);
		ImageView dIndicator = (ImageView) view
				.findViewById(R.id.item_dindicator);
		// Variants with combination support hide the check indicator and keep only the info/graph
		// icon.
		if(VariantsHelper.getCurrentVariant().isHaveComby()){
			pIndicator.setVisibility(View.GONE);
			dIndicator.setVisibility(View.VISIBLE);
		}else{
			pIndicator.setVisibility(View.VISIBLE);
			dIndicator.setVisibility(View.VISIBLE);
		}
		if (!OBDCardoctorApplication.externalProtocol) {
			if (this.getItem(position).isSupported()) {
				tv.setTextColor(android.graphics.Color.WHITE);
			} else {
				tv.setTextColor(android.graphics.Color.DKGRAY);
			}
		}
		// An empty unit shows the info icon; any unit shows the graph icon.
		if(this.getItem(position).getUnit().length()==0){			
			dIndicator.setImageResource(R.drawable.icon_info);
		}else{
			dIndicator.setImageResource(R.drawable.icon_graph);
		}

		// The check is on while Journal reports cmd as subscribed for recording.
		if (isCmdExecuting(cmd))
			pIndicator.setImageResource(R.drawable.check_on);
		else
			pIndicator.setImageResource(R.drawable.check);

		tv.setText(this.getItem(position).getDesc());
	}

	@SuppressLint("NewApi")
	private void fillViewSeparator(View view, final String cmd) {
		view.setBackgroundColor(getContext().getResources().getColor(
				R.color.gray_d));
		ImageView dIndicator = (ImageView) view
				.findViewById(R.id.item_dindicator);
		ImageView pIndicator = (ImageView) view
				.findViewById(R.id.item_pindicator);
		// Separator rows hide both indicators and are made unclickable and disabled so they cannot
		// be selected.
		dIndicator.setVisibility(View.GONE);
		pIndicator.setVisibility(View.GONE);
		TextView tv = (TextView) view.findViewById(R.id.item_title);
		tv.setTextSize(20);
		view.requestLayout();
		view.setClickable(false);
		view.setEnabled(false);
		tv.setText(cmd.toUpperCase());

	}

	private boolean isCmdExecuting(String cmd) {
		return (Journal.isSubscribeForRecording(cmd, false));

	}
}
