/*
 * Reverse-geocodes coordinates into a city and country code and stores them in the analytics data
 * layer. The coordinates come from the task extras when present, otherwise from the latitude and
 * longitude already in the data layer. When both values are found, should_update_region is set to
 * false; a partial result stores only what was found.
 */
package com.selletra.pro.service;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.monetization.AdHelper;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RegionFinderService extends GcmTaskService {
    public static final String TAG = RegionFinderService.class.getSimpleName();

    /**
     * Periods for the short and long region tasks: 30 and 60 * 60 = 3600, in the same unit.
     */
    public static final long REGION_FINDER_INTERVAL_SHORT = 30;
    public static final long REGION_FINDER_INTERVAL_LONG = 60 * 60;
    public static final String REGION_FINDER_TASK_SHORT = "REGION_FINDER_TASK_SHORT";
    public static final String REGION_FINDER_TASK_LONG = "REGION_FINDER_TASK_LONG";

    @Override
    public int onRunTask(TaskParams taskParams) {

        Log.d(TAG, "onRunTask");
        final Locale locale = new Locale("en");
        final Geocoder geocoder = new Geocoder(this, locale);

        double lat;
        double lng;
        if (taskParams.getExtras() != null) {
            // Missing keys read as 0.0, which is still geocoded.
            lat = taskParams.getExtras().getDouble("latitude");
            lng = taskParams.getExtras().getDouble("longitude");
            taskParams.getExtras().clear();
            Log.d(TAG, "onRunTask with Bundle "+lat+" "+lng);
        }else{
            AnalyticContext.prepareForWorkingWith(getApplicationContext());
            Map<String, String> dataLayer = AnalyticContext.getInstance().getDataLayer();

            if(dataLayer.containsKey("latitude")&&dataLayer.containsKey("longitude")){
                // Stored values are strings and are parsed here.
                lat = Double.valueOf(dataLayer.get("latitude"));
                lng = Double.valueOf(dataLayer.get("longitude"));
                Log.d(TAG, "onRunTask without Bundle "+lat+" "+lng);
            }else{
                // With no coordinates from either source, the task fails without geocoding.
                return GcmNetworkManager.RESULT_FAILURE;
            }
        }

        try {
            // Asks for at most one address; the English locale set above decides the language of
            // the returned names.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.size() == 0) {
                return GcmNetworkManager.RESULT_FAILURE;
            }
            Address addrs = addresses.get(0);
            String city = addrs.getLocality();
            String country = addrs.getCountryCode();
            Log.d(TAG, country + " " + city);
            Map<String, String> values = new HashMap<>();
            // should_update_region is written only on a full result, so a later run can still fill
            // a missing city or country.
            if (city != null && country != null) {
                values.put("city", city);
                values.put("country", country);
                values.put("should_update_region", "false");
            } else {
                if (city!=null){
                    values.put("city", city);
                }
                if (country!=null){
                    values.put("country", country);
                }
            }
            AnalyticContext.getInstance().updateDataLayer(getApplicationContext(), values);
            // Runs after the region values are stored.
            AdHelper.getInstance().updateDate();
        } catch (Exception e) {
            // Geocoding or update errors are only printed, and the task still reports success.
            e.printStackTrace();
        }

        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
