/*
 * Shows a summary of the GPS track in the history file open in OBDDataHistoryFragmentActivity
 * (distance, duration, maximum and average speed) as a header above a list of logged values.
 * onCreateView inflates the list layout into a static view shared by every instance. getInfo then
 * copies the GPS figures from the activity's static fileDesc into fields, and fillValue builds the
 * list and header and writes the figures into it. Distance and speeds are handled as kilometres
 * and km/h, and are converted to miles when BaseContext.unit_distance is not the km unit.
 */
package com.selletra.pro.gui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.util.adapters.LogValueListAdapter;
import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OBDDataHistoryGeneralInfoFragment extends OBDDataHistoryFragment {

    /**
     * Static, so it outlives the instance that inflated it; onCreateView detaches it from its old
     * parent, and onDestroyView clears it only when it belongs to this fragment.
     */
    private static View view;
    private LogValueListAdapter logAdapter;
    private ListView logFileList;
    private TextView tv;
    private TextView gpsWay_v;
    private TextView gpsWay_m;
    private TextView gpsTime_v;
    private TextView gpsSpeedMax_v;
    private TextView gpsSpeedMax_m;
    private TextView gpsSpeedAprox_v;
    private TextView gpsSpeedAprox_m;

    /**
     * Milliseconds, given the division by 1000 in fillValue; both stay 0 when the file has no GPS
     * element.
     */
    private long timeStart = 0;
    private long timeStop = 0;
    private double length_way = 0;
    private double max_speed_gps = 0;
    /**
     * Below 1, the distance and speed fields show "-" instead of numbers.
     */
    private int numberGPSValues = 0;


    @Override
    public void doUpdate(List<Integer> listActive) {
        // Before onCreateView, or after onDestroyView, the static view is null and there is no
        // list to update.
        if (view == null) {
            return;
        }
        LogValueListAdapter logAdapter = new LogValueListAdapter(getActivity(), OBDDataHistoryFragmentActivity.fileDesc,null);
        ListView logFileList = (ListView)view.findViewById(R.id.log_file_list);
        logFileList.setAdapter(logAdapter);

    }

    /**
     * Minutes and seconds are remainders of the larger units: 3725 gives hours 1, minutes 62 - 60
     * = 2, seconds 3725 - 3720 = 5, so "1:02:05".
     */
    private String printDuration(long Secs) {
        String formatted = String.format("%d:%02d:%02d",
                TimeUnit.SECONDS.toHours(Secs),
                TimeUnit.SECONDS.toMinutes(Secs) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(Secs)),
                TimeUnit.SECONDS.toSeconds(Secs) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(Secs)));
        return formatted;
    }

    /**
     * Needs the static view to be inflated and the GPS fields to be loaded by getInfo first.
     */
    private void fillValue(){
        logAdapter = new LogValueListAdapter(getActivity(),OBDDataHistoryFragmentActivity.fileDesc,null);
        logFileList = (ListView)view.findViewById(R.id.log_file_list);
        View header = getActivity().getLayoutInflater().inflate(R.layout.obd_data_history_general_info, null);
        // The header is added before setAdapter and is not selectable.
        logFileList.addHeaderView(header, null, false);
        logFileList.setAdapter(logAdapter);

        gpsWay_v=(TextView)header.findViewById(R.id.gps_way_value);
        gpsWay_m=(TextView)header.findViewById(R.id.gps_way_metrics);
        gpsTime_v=(TextView)header.findViewById(R.id.gps_time_value);

        gpsSpeedMax_v=(TextView)header.findViewById(R.id.gps_speed_max_value);
        gpsSpeedMax_m=(TextView)header.findViewById(R.id.gps_speed_max_metrics);
        gpsSpeedAprox_v=(TextView)header.findViewById(R.id.gps_speed_aprox_value);
        gpsSpeedAprox_m=(TextView)header.findViewById(R.id.gps_speed_aprox_metrics);

        int time = (int)((timeStop-timeStart)/1000);
        String length = String.valueOf(length_way);
        String str_time = printDuration(time);


        // Kilometres and seconds give km/h: 12 km over 1800 s gives 3600 * 12 / 1800 = 24. When
        // time is 0 the division yields an infinite or NaN value, which the check at the end
        // replaces with "-".
        Double averageValue=3600*length_way/time;
        Log.d("MyLog",""+averageValue);
        // df keeps up to three decimals, so a short trip such as 0.257 km is not rounded to 0.3 by
        // df1.
        DecimalFormat df1 = new DecimalFormat("####.#");
        DecimalFormat df = new DecimalFormat("#.###");
        gpsTime_v.setText(str_time);

        if(BaseContext.unit_distance==BaseContext.unit_distanceKm) {

            // The comma is replaced with a dot because DecimalFormat uses the default locale's
            // decimal separator.
            if(length_way<1){gpsWay_v.setText(df.format(length_way).replace(",", "."));

            }else{
                gpsWay_v.setText(df1.format(length_way).replace(",", "."));
            }

            gpsWay_m.setText(" "+this.getContext().getResources().getString(R.string.MetricDistance));
            gpsSpeedMax_v.setText(df1.format(max_speed_gps).replace(",", "."));
            gpsSpeedMax_m.setText(" "+this.getContext().getResources().getString(R.string.MetricSpeed));
            gpsSpeedAprox_v.setText(df1.format(averageValue).replace(",", "."));
            gpsSpeedAprox_m.setText(" "+this.getContext().getResources().getString(R.string.MetricSpeed));
        }else{

            // Speeds go through the same kilometre-to-mile conversion, which turns km/h into mph;
            // this branch has no three-decimal case for short distances.
            Double imperialWay= (MetricsUnitConverter.convert(length_way,
                    MetricsUnitConverter.Units.KILOMETERS,MetricsUnitConverter.Units.MILES));
            gpsWay_v.setText(df1.format(imperialWay).replace(",", "."));
            gpsWay_m.setText(" "+this.getContext().getResources().getString(R.string.ImperialDistance));

            Double imperialMaxSpeed= MetricsUnitConverter.convert(max_speed_gps,
                    MetricsUnitConverter.Units.KILOMETERS,MetricsUnitConverter.Units.MILES);
            gpsSpeedMax_v.setText(df1.format(imperialMaxSpeed).replace(",", "."));
            gpsSpeedMax_m.setText(" "+this.getContext().getResources().getString(R.string.ImperialSpeed));

            Double imperialAverageValue= MetricsUnitConverter.convert(averageValue,
                    MetricsUnitConverter.Units.KILOMETERS,MetricsUnitConverter.Units.MILES);
            gpsSpeedAprox_v.setText(df1.format(imperialAverageValue).replace(",", "."));
            gpsSpeedAprox_m.setText(" "+this.getContext().getResources().getString(R.string.ImperialSpeed));
        }
        // Runs after both unit branches so these placeholders overwrite what they wrote.
        if(numberGPSValues<1) {
            gpsSpeedMax_v.setText("-");
            gpsSpeedAprox_v.setText("-");
            gpsWay_v.setText("-");
        }
        if(time==0) {
            gpsSpeedAprox_v.setText("-");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        // The static view may still sit in an earlier instance's container and must be removed
        // there before it can be attached again.
        if (view != null) {
            ViewGroup frameLayout = (ViewGroup) view.getParent();
            if (frameLayout != null) {
                frameLayout.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.obd_data_history_general_info_list_view, container, false);
        } catch (InflateException e) {

        }

        getInfo();
        return view;
    }

    public  void getInfo(){
        // Without GPS data the fields keep their previous values, which are 0 on a new instance,
        // so fillValue then shows "-".
        if(OBDDataHistoryFragmentActivity.fileDesc.elementGps!=null ){
            timeStart = OBDDataHistoryFragmentActivity.fileDesc.elementGps.getStartTime();
            timeStop = OBDDataHistoryFragmentActivity.fileDesc.elementGps.getEndTime();
            numberGPSValues = OBDDataHistoryFragmentActivity.fileDesc.elementGps.number;
            length_way = OBDDataHistoryFragmentActivity.fileDesc.elementGps.getWay();
            max_speed_gps = OBDDataHistoryFragmentActivity.fileDesc.elementGps.getMaxValue();
        }
        fillValue();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Only this fragment's own view is cleared, so a view created by a newer instance is kept.
        if (view != null && view == getView()) {
            view = null;
        }
        super.onDestroyView();
    }
}
