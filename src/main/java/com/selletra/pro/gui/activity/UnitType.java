/*
 * Wizard page for choosing the measurement units, with two checkboxes for the localize and
 * uk_gallon preferences. A list of radio-style rows tracks one selected index. next() saves the
 * matching "units" value, marks the wizard as initialised, refreshes BaseContext metrics and moves
 * on to ConnectionType. back() returns to Feedback.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.util.ResourcesUtils;

public class UnitType extends WizardBase {

	ListView listView;
	myAdapter adapter;
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same route as the wizard's back action.
		back();
	}

	@Override
	protected void back() {
		// Opens the Feedback page and closes this one before the base class handles back.
		startActivity(new Intent(this, Feedback.class));
		finish();
		super.back();
	}

	@Override
	protected void next() {
		
		// The selected list position indexes R.array.units, so that array must be in the same
		// order as R.array.unitnames. commit writes the value synchronously, before
		// BaseContext.updateMetric reads the preferences.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("units", getResources().getStringArray(R.array.units)[adapter.getSelected()]).putBoolean("isInitWizard", true).commit();
		BaseContext.updateMetric(this);
		startActivity(new Intent(this, ConnectionType.class));
		finish();
		super.next();
	}

	@Override
	protected String getCurrentPageNumber() {
		return "8";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		setContentView(R.layout.wizard_unit_type);
		
		listView = (ListView) findViewById(R.id.local_list);
		final String[] unitArray = this.getResources().getStringArray(R.array.unitnames);
		
		adapter = new myAdapter(this, unitArray);
		listView.setAdapter(adapter);
		//Any language other than English defaults to metric units
		if(!PreferenceManager.getDefaultSharedPreferences(this).getString("localLanguage", "en").trim().equalsIgnoreCase("en")){
			adapter.setSelected(1);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // Setting the index alone does not redraw the rows. notifyDataSetChanged makes
				 // getView swap the radio backgrounds.
				 adapter.setSelected(position);
				 adapter.notifyDataSetChanged();
			}
		});
		
		CheckBox localize = (CheckBox) findViewById(R.id.localize);
		localize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each checkbox writes its preference right away, whether or not the user later
				// goes forward.
				PreferenceManager.getDefaultSharedPreferences(UnitType.this).edit().putBoolean("localize", isChecked ).commit();
			}
		});
		
		CheckBox uk_gallon = (CheckBox) findViewById(R.id.uk_gallon);
		uk_gallon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.getDefaultSharedPreferences(UnitType.this).edit().putBoolean("uk_gallon", isChecked  ).commit();
			}
		});
		
		initBottomBox();
	}
	
	class myAdapter extends ArrayAdapter<String>{

		/**
		 * Starts at 0, the first row. onCreate may move it to 1 before the list is shown.
		 */
		int selected = 0;
		private Context context;
		public myAdapter(Context context, String[] objects) {
			super (context, R.layout.radio_button_list_item2, R.id.text_lang, objects);
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View tv = super .getView(position, convertView, parent);
			 ((TextView) tv.findViewById(R.id.text_lang)).setText(getItem(position)); 
			 // Position 0 gets the mile, fahrenheit and halon strings, and every other position
			 // gets the kilometer, celsius and liter ones.
			 if(position == 0){
				 ((TextView) tv.findViewById(R.id.text_lang_secondary)).setText(getResources().getString(R.string.mile) + "; " + getResources().getString(R.string.fahrenheit) + "; " + getResources().getString(R.string.halon));
			 }else{
				 ((TextView) tv.findViewById(R.id.text_lang_secondary)).setText(getResources().getString(R.string.kilometer) + "; " + getResources().getString(R.string.celsius) + "; " + getResources().getString(R.string.liter));
			 }
			 // Backgrounds are set on every call, because recycled rows could otherwise keep the
			 // on state of a row that is no longer selected.
			 if(position == selected){
				 ResourcesUtils.setBackgroundDrawable(context, tv.findViewById(R.id.rad_btn), android.R.drawable.radiobutton_on_background);
			 }else{
				 ResourcesUtils.setBackgroundDrawable(context, tv.findViewById(R.id.rad_btn), android.R.drawable.radiobutton_off_background);
			 }
			 
			 return tv;
		}
		public int getSelected() {
			return selected;
		}
		public void setSelected(int i) {
			selected = i;
		}
	}
}
