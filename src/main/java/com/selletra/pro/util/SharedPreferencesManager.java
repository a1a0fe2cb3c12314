/*
 * Reads and writes a fixed set of app flags and strings in one private SharedPreferences file
 * named default_app_preferences. Each getter opens the file through getPreferences and falls back
 * to false for booleans, or an empty string for strings, when the key was never written. Each
 * setter writes one key through apply. That updates the in-memory values at once and saves to disk
 * in the background, so a later getter in the same process sees the new value immediately.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
    /**
     * Saved data is found by these stored key strings, not by the constant names; changing a
     * string makes its previously saved value unreachable, and the matching getter then returns
     * its default.
     */
    private static final String PREFERENCES_NAME = "default_app_preferences";
    private static final String PREF_PERMISSIONS_SHOWN_ONCE = "pref_permissions_shown";
    private static final String PERMISSIONS_LOCALE_SHOWN_ONCE = "permission_locale_shown_once";
    private static final String SRC_ADS = "srcAds";
    private static final String ADS_PHONE_LOCALE = "ads_phone_locale";
    private static final String TEST = "test";
    private static final String IS_SEND_STATISTICS = "sendStatisticsKey";
    private static final String MIGRATION_DONE = "migration_done";
    private static final String EMPTY_LAST_COMMAND = "empty_last";
    private static final String ENABLE_OBD = "enable_obd_command";
    private static final String CONFIG_UA_ADS = "configUAADS";
    private static final String CONFIG_UA_ADS_SHOW = "configUAADSShow";
    private static final String IS_UKRAUNE = "isUkraune";

    /**
     * Reads false on a clean preferences file until setPermissionsRequestedOnce stores true.
     */
    public static boolean isPermissionsRequestedOnce(Context context) {
        return getPreferences(context).getBoolean(PREF_PERMISSIONS_SHOWN_ONCE, false);
    }

    public static boolean isEnableOBD(Context context) {
        return getPreferences(context).getBoolean(ENABLE_OBD, false);
    }

    /**
     * Storing false writes an explicit false, which the getter cannot tell apart from a key that
     * was never set.
     */
    public static void setIsEnableOBD(Context context, boolean enable) {
        getPreferences(context).edit().putBoolean(ENABLE_OBD, enable).apply();

    }
    public static boolean isUkraune(Context context) {
        return getPreferences(context).getBoolean(IS_UKRAUNE, false);
    }

    public static void setIsUkraune(Context context, boolean ukraune) {
        getPreferences(context).edit().putBoolean(IS_UKRAUNE, ukraune).apply();
    }

    public static boolean isEmptyLastComand(Context context) {
        return getPreferences(context).getBoolean(EMPTY_LAST_COMMAND, false);
    }

    public static void setEmptyLastComand(Context context, boolean lastEmpty) {
        getPreferences(context).edit().putBoolean(EMPTY_LAST_COMMAND, lastEmpty).apply();
    }
    public static boolean isEnableUAADS(Context context) {
        return getPreferences(context).getBoolean(CONFIG_UA_ADS, false);
    }

    /**
     * The value goes to CONFIG_UA_ADS.
     */
    public static void setIsEnableUAADS(Context context, boolean enable) {
        getPreferences(context).edit().putBoolean(CONFIG_UA_ADS, enable).apply();
    }
    /**
     * Uses a separate key from isEnableUAADS, so the two flags can differ; each defaults to false.
     */
    public static boolean isEnableUAADSShow(Context context) {
        return getPreferences(context).getBoolean(CONFIG_UA_ADS_SHOW, false);
    }

    public static void setIsEnableUAADSShow(Context context, boolean show) {
        getPreferences(context).edit().putBoolean(CONFIG_UA_ADS_SHOW, show).apply();
    }

    public static boolean isPermissionLocaleShow(Context context) {
        return getPreferences(context).getBoolean(PERMISSIONS_LOCALE_SHOWN_ONCE, false);
    }

    public static void setPermissionLocaleShown(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean(PERMISSIONS_LOCALE_SHOWN_ONCE, shown).apply();
    }

    /**
     * Returns "" both when nothing was stored and after setSrcAds was called with null, since
     * putString with a null value removes the key.
     */
    public static String getSrcAds(Context context) {
        return getPreferences(context).getString(SRC_ADS, "");
    }

    public static void setSrcAds(Context context, String srcAds) {
        getPreferences(context).edit().putString(SRC_ADS, srcAds).apply();
    }

    /**
     * Paired with setAdsPhoneLocale; the getter and setter names differ, but both use the
     * ADS_PHONE_LOCALE key.
     */
    public static String getADSLocale(Context context) {
        return getPreferences(context).getString(ADS_PHONE_LOCALE, "");
    }

    public static void setAdsPhoneLocale(Context context, String locale) {
        getPreferences(context).edit().putString(ADS_PHONE_LOCALE, locale).apply();
    }

    public static String getTest(Context context) {
        return getPreferences(context).getString(TEST, "");
    }

    /**
     * Stores the given value under the "test" key.
     */
    public static void setTest(Context context, String value) {
        getPreferences(context).edit().putString(TEST, value).apply();
    }

    /**
     * A clean preferences file reads as not migrated until setMigrationDone(context, true) is
     * stored.
     */
    public static boolean isMigrationDone(Context context){
        return getPreferences(context).getBoolean(MIGRATION_DONE, false);
    }

    public static void setMigrationDone(Context context, boolean val) {
        getPreferences(context).edit().putBoolean(MIGRATION_DONE, val).apply();
    }

    /**
     * Statistics sending reads as off until setIsSendStatistics stores true.
     */
    public static boolean isSendStatistics(Context context) {
        return getPreferences(context).getBoolean(IS_SEND_STATISTICS, false);
    }

    public static void setIsSendStatistics(Context context, boolean isSendStatistics) {
        getPreferences(context).edit().putBoolean(IS_SEND_STATISTICS, isSendStatistics).apply();
    }

    public static void setPermissionsRequestedOnce(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean(PREF_PERMISSIONS_SHOWN_ONCE, shown).apply();
    }

    /**
     * MODE_PRIVATE limits the file to this app, and Context.getSharedPreferences returns the same
     * instance for the same name within a process, so the repeated calls share one cached object.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
