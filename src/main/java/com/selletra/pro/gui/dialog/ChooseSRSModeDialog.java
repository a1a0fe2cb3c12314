/*
 * Lets the user pick an acceleration test from a list, then passes the choice to the host activity
 * and closes. The list holds two distance tests and two speed tests, and the distance unit setting
 * decides which speed targets are offered and which flag every item carries. The host activity
 * must implement OnChooseModeListener.
 */
package com.selletra.pro.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.util.adapters.AccelerationSpeedModeAdapter;
import com.selletra.pro.util.adapters.AccelerationTestItem;

import java.util.ArrayList;
import java.util.Arrays;

public class ChooseSRSModeDialog extends DialogFragment {
	static private final int NUMBER_OF_DEFAULT_DISTANCE_MODES = 2;
	/**
	 * Rebuilt on every onCreateDialog, so it always matches the unit setting in force when the
	 * dialog was created.
	 */
	private ArrayList<AccelerationTestItem> configs = null;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		super.onCreateDialog(savedInstanceState);
		View DialogView = getActivity().getLayoutInflater().inflate(R.layout.choose_mode, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(DialogView);

		// Only the value unit_distanceKm selects the metric list; any other value gives the imperial list.
		if (BaseContext.unit_distance == BaseContext.unit_distanceKm) {

			// Each metric entry passes false as its last argument; the two speed tests are 0-60
			// and 0-100.
			final AccelerationTestItem[] configs_metrics = { 
					new AccelerationTestItem(getResources().getString(R.string.half_mile), 0, 0, 804, false),
					new AccelerationTestItem(getResources().getString(R.string.quater_mile), 0, 0, 402, false),
					new AccelerationTestItem(getResources().getString(R.string.acc0_60), 0, 60, 0, false),
					new AccelerationTestItem(getResources().getString(R.string.acc0_100), 0, 100, 0, false) 
			};
			configs = new ArrayList<AccelerationTestItem>(Arrays.asList(configs_metrics));
		} else {
			// Same distance tests as the metric list, but every entry passes true as its last
			// argument and the speed tests become 0-35 and 0-60.
			final AccelerationTestItem[] configs_imperial = { 
					new AccelerationTestItem(getResources().getString(R.string.half_mile), 0, 0, 804, true),
					new AccelerationTestItem(getResources().getString(R.string.quater_mile), 0, 0, 402, true),
					new AccelerationTestItem(getResources().getString(R.string.acc0_35), 0, 35, 0, true),
					new AccelerationTestItem(getResources().getString(R.string.acc0_60), 0, 60, 0, true) 
			};
			configs = new ArrayList<AccelerationTestItem>(Arrays.asList(configs_imperial));
		}
		
		ListView mListR = (ListView) DialogView.findViewById(R.id.speed_modes);
		AccelerationSpeedModeAdapter adapter = new AccelerationSpeedModeAdapter(getActivity(), configs);

		mListR.setAdapter(adapter);
		mListR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				AccelerationTestItem val = (AccelerationTestItem) parent.getAdapter().getItem(position);
				// The cast throws ClassCastException if the host activity does not implement
				// OnChooseModeListener, so every activity that shows this dialog must implement
				// it.
				final OnChooseModeListener activity = (OnChooseModeListener)getActivity();
				activity.speedModeChanged(val);
				// Closes right after reporting, so one tap both chooses a mode and dismisses the
				// list.
				dismiss();
			}
		});

		return builder.create();
	}
	
	public interface OnChooseModeListener{
		void speedModeChanged(AccelerationTestItem val);
	}

}
