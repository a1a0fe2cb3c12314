/*
 * Shows the general-info tab of a recorded history file as a ListView whose rows come from a
 * LogValueListAdapter over the activity's static fileDesc, topped by an economy summary header.
 * onCreateView inflates the layout and calls getInfo, which picks the speed element and then runs
 * fillValue. fillValue reads trip totals from fileDesc.bundle, converts fuel and distance to the
 * units chosen in BaseContext, and places the value views in a GridLayout. A collapsible sub-box
 * below the grid splits time and fuel into a stop part and an other part. doUpdate later swaps a
 * fresh adapter into the same list.
 */
package com.selletra.pro.gui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.helper.history.HistoryElement;
import com.selletra.pro.util.EconomyConverter;
import com.selletra.pro.util.adapters.LogValueListAdapter;
import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.text.DecimalFormat;
import java.util.List;

public class OBDDataHistoryEcoGeneralInfoFragment extends OBDDataHistoryFragment{
	
	/**
	 * History element whose command ID equals the VirtualData.SPEED key, set by getInfo.
	 */
	HistoryElement speed;
	
	/**
	 * Gives the list in the current view a new adapter built from the same fileDesc; the header
	 * added by fillValue is not added again here, and view must already be inflated.
	 */
	@Override
	public void doUpdate(List<Integer> list) {
			 LogValueListAdapter logFileListAdapter = new LogValueListAdapter(getActivity(),OBDDataHistoryFragmentActivity.fileDesc,null);
			 ListView log_file_list=(ListView) view.findViewById(R.id.log_file_list);
			 log_file_list.setAdapter(logFileListAdapter);
	}
	
	/**
	 * Runs through getInfo on every onCreateView, so each freshly inflated list gets its own
	 * header.
	 */
	private void fillValue(){
		Bundle bundle = OBDDataHistoryFragmentActivity.fileDesc.bundle;
		
		LogValueListAdapter logFileListAdapter = new LogValueListAdapter(getActivity(),OBDDataHistoryFragmentActivity.fileDesc,null);
		ListView log_file_list=(ListView) view.findViewById(R.id.log_file_list);
		final ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.obd_data_history_general_info_eco, null);
		// The header is added before setAdapter, the order older ListView versions require; the
		// false flag makes the header row not selectable.
		log_file_list.addHeaderView(header,null,false);
		log_file_list.setAdapter(logFileListAdapter);
		
		// With no bundle the header is hidden and only the adapter rows show.
		if (bundle != null){
		final GridLayout content = (GridLayout) header.findViewById(R.id.eco_box);
		final LinearLayout content_sub = (LinearLayout) header.findViewById(R.id.eco_sub_box);
		
		// Each missing key reads as 0; every value is stored as a double, and stopCounter is
		// truncated to an int.
		double totalDistance = bundle.getDouble("totalDistance", 0);
		double totalMAF = bundle.getDouble("totalMAF", 0);
		double totalTime = bundle.getDouble("totalTime", 0);
		double currentMAF = bundle.getDouble("currentMAF", 0);
		double currentDistance = bundle.getDouble("currentDistance", 0);
		double currentTime = bundle.getDouble("currentTime", 0);
		double stopMAF = bundle.getDouble("stopMAF", 0);
		double otherMAF = bundle.getDouble("otherMAF", 0);
		double accelerationTIME = bundle.getDouble("accelerationTIME", 0);
		double stopTIME = bundle.getDouble("stopTIME", 0);
		final int stopCounter = (int) bundle.getDouble("stopCounter", 0);
		double otherTIME = bundle.getDouble("otherTIME", 0);
		double accelerationMAF = bundle.getDouble("accelerationMAF", 0);
		
		boolean isElectroCar = OBDDataHistoryFragmentActivity.fileDesc.isElectroCar;
		
		// Example: a currentDistance of 12 and a currentTime of 1800 give 12*3600/1800 = 24.
		final double averageValue = (currentDistance*3600)/currentTime;
		
		
		// Row 1 holds the current distance, fuel and time in columns 1, 2 and 3; -1 is passed in
		// place of a label resource.
		GridLayout.LayoutParams param = new GridLayout.LayoutParams();
		param.columnSpec = GridLayout.spec(1); 
		param.rowSpec = GridLayout.spec(1); 
		View v  = EconomyConverter.DISTANCE.getView(getContext(),currentDistance, -1,isElectroCar);
		v.setLayoutParams(param);
		content.addView(v);
		
		v = EconomyConverter.MAF.getView(getContext(),currentMAF, -1,isElectroCar);
		GridLayout.LayoutParams param1 = new GridLayout.LayoutParams();
		param1.rowSpec = GridLayout.spec(1); 
		// Same row as the distance view, in the next column.
		param1.columnSpec = GridLayout.spec(2); 
		v.setLayoutParams(param1);
		
		content.addView(v);
		v = EconomyConverter.TIME.getView(getContext(),currentTime, -1,isElectroCar);
		GridLayout.LayoutParams param2 = new GridLayout.LayoutParams();
		param2.rowSpec = GridLayout.spec(1);
		param2.columnSpec = GridLayout.spec(3);
		v.setLayoutParams(param2);
		content.addView(v);
		
		// unit_volumeG selects US gallons, unit_volumeG_UK UK gallons, and any other value litres.
		MetricsUnitConverter.Units fuelUnit = MetricsUnitConverter.Units.LITRES;
		switch(BaseContext.unit_volume){
		case BaseContext.unit_volumeG:
			fuelUnit = MetricsUnitConverter.Units.GALLONS_US;
			break;
		case BaseContext.unit_volumeG_UK:
			fuelUnit = MetricsUnitConverter.Units.GALLONS_UK;
			break;
		}
		
		// unit_distanceMi selects miles; any other value keeps kilometres.
		MetricsUnitConverter.Units distanceUnit = MetricsUnitConverter.Units.KILOMETERS;
		switch(BaseContext.unit_distance){
		case BaseContext.unit_distanceMi:
			distanceUnit = MetricsUnitConverter.Units.MILES;
			break;
		}
		
		// The pattern gives one decimal, at least one integer digit and a trailing space, so 7.5
		// is shown as "7.5 ".
		DecimalFormat dc = new DecimalFormat("#0.0 ");
		
		double fuelVolume;
		double distance;
		
		// For electric cars currentMAF is shown as stored, without the RAW_MAF conversion, while
		// distance is always taken as kilometres and converted to the chosen unit.
		if (!isElectroCar) fuelVolume = MetricsUnitConverter.convert(currentMAF, MetricsUnitConverter.Units.RAW_MAF, fuelUnit);
		else fuelVolume = currentMAF;
		distance = MetricsUnitConverter.convert(currentDistance, MetricsUnitConverter.Units.KILOMETERS, distanceUnit);
		Log.e("OBDCardoctorApplication", fuelVolume + ":" + distance);
		
		// unit_volumeL means litres: show consumption per 100 distance units instead of distance per volume
		if (BaseContext.unit_volume == BaseContext.unit_volumeL){
			// Consumption goes in row 2, column 1, and average speed in column 2; for example, 6
			// litres over 80 km gives 100*6/80 = 7.5.
			v  = EconomyConverter.getVIew(getContext(),null, dc.format(100*fuelVolume/distance),getString(isElectroCar? R.string.WatMetricFuelEconomy : R.string.MetricFuelEconomy));
			GridLayout.LayoutParams param3 = new GridLayout.LayoutParams();
			param3.rowSpec = GridLayout.spec(2); 
			param3.columnSpec = GridLayout.spec(1); 
			v.setLayoutParams(param3);
			content.addView(v);
			
			v =  EconomyConverter.DISTANCE.getView(getContext(),averageValue, -1,getString(R.string.MetricSpeed), isElectroCar);
			GridLayout.LayoutParams param4 = new GridLayout.LayoutParams();
			param4.rowSpec = GridLayout.spec(2); 
			param4.columnSpec = GridLayout.spec(2); 
			v.setLayoutParams(param4);
			content.addView(v);
		}else{
			// Distance per volume under the inverse label; for example, 50 miles on 2 gallons
			// gives 50/2 = 25.0.
			v  = EconomyConverter.getVIew(getContext(),null, dc.format(distance/fuelVolume),getString(isElectroCar? R.string.WatImperialFuelEconomyInv : R.string.ImperialFuelEconomyInv));
			GridLayout.LayoutParams param3 = new GridLayout.LayoutParams();
			param3.rowSpec = GridLayout.spec(2); 
			param3.columnSpec = GridLayout.spec(1); 
			v.setLayoutParams(param3);
			content.addView(v);

			v =  EconomyConverter.DISTANCE.getView(getContext(),averageValue, -1,getString(R.string.ImperialSpeed),isElectroCar);
			GridLayout.LayoutParams param4 = new GridLayout.LayoutParams();
			param4.rowSpec = GridLayout.spec(2); 
			param4.columnSpec = GridLayout.spec(2); 
			v.setLayoutParams(param4);
			content.addView(v);
		}
		
		

		// The stop section shows the stop count in its title, while the other section adds
		// acceleration time and fuel into its totals; the whole sub-box starts hidden.
		content_sub.addView(EconomyConverter.getSubHeaderView(getContext(),R.string.stop_txt," (" + stopCounter + ")"));
		content_sub.addView(EconomyConverter.TIME.getView(getContext(),stopTIME, R.string.record_gps_time,isElectroCar));
		content_sub.addView(EconomyConverter.MAF.getView(getContext(),stopMAF, R.string.SupportFuelEconomy,isElectroCar));
		content_sub.addView(EconomyConverter.getSubHeaderView(getContext(),R.string.other_txt));
		content_sub.addView(EconomyConverter.TIME.getView(getContext(),otherTIME + accelerationTIME, R.string.record_gps_time,isElectroCar));
		content_sub.addView(EconomyConverter.MAF.getView(getContext(),otherMAF + accelerationMAF, R.string.SupportFuelEconomy,isElectroCar));
		content_sub.setVisibility(View.GONE);
		
		
		// Each tap on the global box toggles the sub-box and swaps the expand icon between its
		// more and less forms.
		header.findViewById(R.id.eco_global_box).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (content_sub.getVisibility() == View.VISIBLE){
					content_sub.setVisibility(View.GONE);
					header.findViewById(R.id.expand_history).setBackgroundResource(R.drawable.ic_expand_more_white);
				}else{
					content_sub.setVisibility(View.VISIBLE);
					header.findViewById(R.id.expand_history).setBackgroundResource(R.drawable.ic_expand_less_white);
				}
			}
		});
		}else{
			header.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The inflated view of this fragment instance, reused by doUpdate and fillValue;
	 * onCreateView detaches it from any old parent before inflating a new one.
	 */
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view kept from an earlier call is first removed from its old parent before the field
		// is given a newly inflated view.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			view = inflater.inflate(R.layout.obd_data_history_general_info_list_view, container, false);			
		} catch (InflateException e) {
			
		}
		// Runs on every view creation, so the speed lookup and the header are rebuilt for the new
		// list.
		getInfo();
		
		return view;
	}
	
	public void getInfo(){

		// Checks every element; if several match, the last one is kept, and if none match, speed
		// keeps its previous value.
		for(int i=0; i < OBDDataHistoryFragmentActivity.fileDesc.listElements.size(); i++){
			if (VirtualData.SPEED.getObdKey().equals(OBDDataHistoryFragmentActivity.fileDesc.listElements.get(i).getCmdID())){
				speed = OBDDataHistoryFragmentActivity.fileDesc.listElements.get(i);
			}
		}
		fillValue();		
	}

	@Override
	public void onPause() {
		super.onPause();
	}	
	

}
