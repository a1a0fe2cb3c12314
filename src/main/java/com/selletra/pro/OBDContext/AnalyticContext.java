/*
 * Keeps one process-wide map of string analytics values: build, device, locale, user settings, car
 * protocol and location. The map is persisted as Gson JSON in default shared preferences.
 * prepareForWorkingWith is the entry point: it restores the saved instance if one exists, then
 * refreshes values from the Context and saves. Most update methods save after every accepted
 * change. Location updates are throttled to one per hour, and the first stored fix schedules a
 * one-off region lookup task. toString leaves out the coordinates.
 */
package com.selletra.pro.OBDContext;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.selletra.pro.BuildConfig;
import com.selletra.pro.R;
import com.selletra.pro.service.RegionFinderService;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AnalyticContext {
    private static final String TAG = AnalyticContext.class.getSimpleName();
    public static final String APP_VERSION_CODE = "appVersionCode";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String CONNECTION_MODE = "connectionMode";
    public static final String ECU_CON = "ecuCon";

    private static final String CODE_RUSSIA = "RU";
    private static final String CODE_UKRAINE = "UA";

    private static final String ENVIRONMENT_FREE="free";
    private static final String ENVIRONMENT_FULL="full";

    public static final String SHOULD_UPDATE_REGION="should_update_region";
    public static final String COUNTRY_CODE_VALUE = "countryCode";
    public static final String USER_ID = "userID";
    public static final String APP_NAME_STRING = "appName";
    public static final String APP_LANGUAGE = "language";
    public static final String APP_VERSION_NAME = "appVersionName";
    public static final String APP_ID = "appID";
    public static final String BUILD_TYPE = "buildType";
    public static final String PHONE_MODEL = "phoneModel";
    public static final String DISPLAY = "display";
    public static final String ANDROID_VERSION = "androidVersion";
    public static final String BASE_LANGUAGE = "baseLanguage";
    public static final String OS = "os";
    public static final String ENVIRONMENT = "environment";
    public static final String IS_ECONOMY = "isEconomy";
    public static final String CURRENCY_LOCALE = "currency_locale";
    public static final String CURRENCY_PHONE = "currency_phone";

    public static final String PREF_ANALYTIC_CONTEXT = "pref_analytic_context";
    public static final String START_REPLACE_SEPARATOR = "$";
    public static final String STOP_REPLACE_SEPARATOR = "#";
    private static AnalyticContext analyticContext;
    /**
     * Gson serializes the instance fields dataLayer and locationLastTime, so a restored instance
     * keeps both the values and the hourly location throttle.
     */
    private Map<String, String> dataLayer;

    private Long locationLastTime=0L;

    @Override
    public String toString() {
        return "AnalyticContext{" +
                "dataLayer=" + mapToString(dataLayer) +
                '}';
    }

    // Like Map.toString(), but leaves out the coordinates
    public String mapToString(Map<String, String> map) {
        // Example: an empty map gives "{}" and a map with only buildType=release gives
        // "{buildType=release}". Latitude and longitude entries are skipped.
        Iterator<Map.Entry<String, String>> i = map.entrySet().iterator();
        if (!i.hasNext())
            return "{}";

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (;;) {
            Map.Entry<String, String> e = i.next();
            String key = e.getKey();
            String value = e.getValue();
            if(!(LATITUDE.equals(key) || LONGITUDE.equals(key))) {
                sb.append(key);
                sb.append('=');
                sb.append(value);
            }
            if (! i.hasNext())
                return sb.append('}').toString();
            sb.append(", ");
        }
    }

    /**
     * Seeds the values that need no Context. With FLAVOR "paid", ENVIRONMENT becomes "full".
     * SHOULD_UPDATE_REGION starts as "true".
     */
    private AnalyticContext() {
        dataLayer = new HashMap<>();
        dataLayer.put(BUILD_TYPE, BuildConfig.BUILD_TYPE);
        dataLayer.put(APP_ID, BuildConfig.APPLICATION_ID);
        dataLayer.put(ENVIRONMENT, BuildConfig.FLAVOR.equals("paid")?ENVIRONMENT_FULL:ENVIRONMENT_FREE);
        dataLayer.put(APP_VERSION_NAME, BuildConfig.VERSION_NAME);
        dataLayer.put(APP_VERSION_CODE, String.valueOf(BuildConfig.VERSION_CODE));
        dataLayer.put(PHONE_MODEL, Build.MANUFACTURER + " " + Build.MODEL);
        dataLayer.put(ANDROID_VERSION, Build.VERSION.RELEASE);
        dataLayer.put(BASE_LANGUAGE, Locale.getDefault().getLanguage());
        dataLayer.put(OS, "android");
        dataLayer.put(SHOULD_UPDATE_REGION,"true");
    }

    /**
     * Created on the first call, and the initial map is logged. fillFromHistory can later replace
     * this field with a restored instance.
     */
    public static AnalyticContext getInstance() {
        if (analyticContext == null) {
            analyticContext = new AnalyticContext();
            Log.e(TAG,analyticContext.dataLayer.toString());
        }
        return analyticContext;
    }

    public void updateDataLayer(Context context, String key, String value) {
        // A null or empty value is ignored, so this method never clears an entry. Every accepted
        // value is saved at once.
        if (value == null || value.isEmpty()) return;
       	dataLayer.put(key, value);
        saveAnalyticContext(context);
    }

    public void updateDataLayer(Context context, Map<String, String> map) {
        // A null or empty map is ignored. Otherwise all entries overwrite existing keys and the
        // result is saved once.
        if (map == null || map.size() == 0) return;
        dataLayer.putAll(map);
        saveAnalyticContext(context);
    }

    // Handles at most one location per hour
    public void updateDataLayer(Context context, Location location) {
        // The timer is reset only when a location is given, so a null call does not use up the
        // hourly slot. For example, a fix at 10:00 blocks every call until 11:00.
        if(System.currentTimeMillis()-locationLastTime>1000*60*60) {
            Logger.debug(context,TAG,"updateDataLayer: (Context context, Location location)");
            if (location != null) {
                locationLastTime=System.currentTimeMillis();
                // The region lookup is scheduled only while either coordinate is missing from the
                // map, that is for the first stored fix. Later fixes only overwrite the
                // coordinates.
                if(!dataLayer.containsKey(LATITUDE) || !dataLayer.containsKey(LONGITUDE)) {
                    GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context.getApplicationContext());
                    Bundle bundle = new Bundle();
                    bundle.putDouble(LATITUDE, location.getLatitude());
                    bundle.putDouble(LONGITUDE, location.getLongitude());
                    // The task gets the coordinates as extras and may run 0 to 30 seconds later on
                    // a connected network. It is not persisted, and setUpdateCurrent replaces a
                    // pending task with the same tag.
                    OneoffTask mOneTask = new OneoffTask.Builder()
                            .setService(RegionFinderService.class)
                            .setPersisted(false)
                            .setExtras(bundle)
                            .setTag("REGION_FINDER_TASK_SHORT")
                            .setExecutionWindow(0L, 30L)
                            .setUpdateCurrent(true)
                            .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                            .build();
                    mGcmNetworkManager.schedule(mOneTask);
                    Logger.debug(context,TAG,"updateDataLayer: scheduled task");
                }
                // The coordinates are stored after the check above, so the next hourly fix finds
                // them present and schedules nothing.
                dataLayer.put(LATITUDE, String.valueOf(location.getLatitude()));
                dataLayer.put(LONGITUDE, String.valueOf(location.getLongitude()));
                saveAnalyticContext(context);
            }
        }
    }

    /**
     * Returns the live map itself, so changes made by callers alter the singleton but are not
     * saved until the next save call.
     */
    public Map<String, String> getDataLayer() {
        return dataLayer;
    }

    /**
     * Not saved here; the value is persisted by the next saveAnalyticContext call.
     */
    public void setAppLanguage(String lang) {
        dataLayer.put(APP_LANGUAGE, lang);
    }

    /**
     * Uses the primary locale: the first of getLocales() on Android N and later, the single locale
     * field before that.
     */
    private void fillValues(Context context) {
        Locale current;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            current=context.getResources().getConfiguration().locale;
        }
        try {
            // Currency.getInstance throws for a locale without a country, such as plain "en". The
            // exception is swallowed and CURRENCY_PHONE keeps any earlier value.
            dataLayer.put(CURRENCY_PHONE, Currency.getInstance(current).getSymbol() + " " + Currency.getInstance(current).getCurrencyCode());
        }catch (Exception ee){}
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Protocol protocol = CarUtils.getProtocol();
        // A random id is made only when none exists, so a restored instance keeps the same USER_ID
        // across launches.
        if (!dataLayer.containsKey(USER_ID))
            dataLayer.put(USER_ID, UUID.randomUUID().toString());

        dataLayer.put(APP_NAME_STRING, context.getString(R.string.application_name));
        dataLayer.put(BUILD_TYPE, BuildConfig.BUILD_TYPE);
        dataLayer.put(APP_VERSION_NAME, BuildConfig.VERSION_NAME);
        dataLayer.put(APP_VERSION_CODE, String.valueOf(BuildConfig.VERSION_CODE));
        dataLayer.put(ANDROID_VERSION, Build.VERSION.RELEASE);

        // Defaults when a preference is unset: connection mode "1", language "en", economy true.
        // The economy flag is stored as the text "true" or "false".
        dataLayer.put(CONNECTION_MODE, sp.getString("connection_mode", "1"));
        dataLayer.put(ECU_CON, protocol.getType());
        dataLayer.put("protocols_new", String.valueOf(protocol.getDefaultProtocol()));
        dataLayer.put(APP_LANGUAGE, sp.getString("localLanguage", "en"));
        dataLayer.put(IS_ECONOMY, "" + sp.getBoolean("economy_pref", true));

        try {
            // A null system service throws here. Because the telephony and display reads share one
            // try block, a failure on the first one skips the display size as well.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getNetworkCountryIso();
            dataLayer.put(COUNTRY_CODE_VALUE, countryCodeValue);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            dataLayer.put(DISPLAY, width + "x" + height);

        }catch (NullPointerException ignore){
            Logger.error(context,TAG,"display null ",ignore);
        }

        // All refreshed values are saved in a single write.
        saveAnalyticContext(context);
    }

    /**
     * The shared instance is written with commit(), so the JSON is on disk before the method
     * returns.
     */
    public void saveAnalyticContext(Context context) {
        Gson gson = new Gson();
        FirebaseCrash.log("toJson AnalyticContext");
        String json = gson.toJson(analyticContext);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sp.edit()
                .putString(PREF_ANALYTIC_CONTEXT, json)
                .commit();
        Logger.debug(context, TAG, json);
    }

    /**
     * Replaces the singleton with the deserialized instance. If parsing throws, the stack trace is
     * printed and the current instance is kept.
     */
    private void fillFromHistory(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(PREF_ANALYTIC_CONTEXT, "");
        Gson gson = new Gson();
        try {
            analyticContext = gson.fromJson(json, AnalyticContext.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when COUNTRY is exactly "UA" or "RU". For example, "UA" gives true and a missing
     * key gives false.
     */
    public boolean getIsPostUssrResident(){
        boolean result;
        if(dataLayer.containsKey(COUNTRY)){
            result = (dataLayer.get(COUNTRY).equals(CODE_UKRAINE)||dataLayer.get(COUNTRY).equals(CODE_RUSSIA));
        }else{
            result=false;
        }
        return result;
    }

    public static void prepareForWorkingWith(Context context) {

        if (PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext())
                .contains(PREF_ANALYTIC_CONTEXT)) {
            // getInstance first creates a fresh instance, then fillFromHistory swaps the static
            // field, so the getInstance call below returns the restored one.
            AnalyticContext.getInstance().fillFromHistory(context.getApplicationContext());
        }
        // Runs after the restore so that refreshed values overwrite stale saved ones while the
        // saved USER_ID is kept.
        AnalyticContext.getInstance().fillValues(context.getApplicationContext());
    }
}
