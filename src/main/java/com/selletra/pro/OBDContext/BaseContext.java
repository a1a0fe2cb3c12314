/*
 * Keeps process-wide settings shared by the OBD context classes and turns context fields into
 * readable report text. Static state holds preference keys, the chosen measurement units (set by
 * updateMetric) and the pixel geometry that lineEmail uses to pad rows. fillContextFromPrefs loads
 * or creates a persistent user id and fills the shared ConnectionContext with the car, device
 * details and installer package. Instance fields describe the app and phone, and subclasses add
 * their own rows through line and appendToSpanStrBuilder.
 */
package com.selletra.pro.OBDContext;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.util.UUID;

public abstract class BaseContext {

    public static final int LINE_EMAIL = 0;
    public static final int LINE_FIREBASE_CRASH = 1;

    public static final String PREF_BTAUTOCONNECT = "btautoconnect";
    public static final String PREF_UNITS = "units";
    public static final String PREF_CAN_GUI_CONNECT = "canguiconnect";
    public static final String PREF_SELECTED_COMBIN = "selectedcmdcombination";

    public static final String PREF_OBDPROTOCOL = "obdprotocol";
    public static final Integer DEF_PREF_OBDPROTOCOL = (-1);
    public static final Boolean DEF_PREF_ISOBDPROTOCOL = true;

    public static final String PREF_OBDMODE = "obdmode";
    public static final Integer DEF_PREF_OBDMODE = 1;


    public static final String PREF_LAST_CLEAR_ECO_DATE = "pref_last_clear_eco_date";


    public static final Boolean DEF_PREF_BTAUTOCONNECT = false;
    public static final Boolean DEF_PREF_CAN_GUI_CONNECT = false;
    public static final Boolean DEF_PREF_DEBUG_LOG = false;

    public static final String METRIC = "Metric";
    public static final String DEF_PREF_UNITS = "Imperial";


    /**
     * Each unit group pairs fixed selector codes with one mutable current choice; the current
     * choices start imperial and are only rewritten by updateMetric.
     */
    public static final int unit_temperatureFar = 0;
    public static final int unit_temperatureCel = 1;
    public static int unit_temperature = unit_temperatureFar;

    public static final int unit_distanceMi = 0;
    public static final int unit_distanceKm = 1;
    public static int unit_distance = unit_distanceMi;

    public static final int unit_volumeG = 0;
    /**
     * UK gallons use code 2 so the three volume codes stay distinct; updateMetric selects it when
     * the uk_gallon preference is set, even in metric mode.
     */
    public static final int unit_volumeG_UK = 2;
    public static final int unit_volumeL = 1;
    public static int unit_volume = unit_volumeG;

    public static final int unit_Pressure_Atm = 0;
    public static final int unit_Pressure_Pa = 1;
    public static int unit_Pressure = unit_Pressure_Atm;


    /**
     * Stores the screen width and derives a scale of width/1000 rounded half up, never below 1:
     * 1080 gives 1.58 so 1, 2160 gives 2.66 so 2, and 400 gives 0.9 so 0, raised to 1.
     */
    public static void setWidth(int width) {
        BaseContext.width = width;
        widgetScale = (int) (width / 1000d + .5);
        if (widgetScale < 1) widgetScale = 1;
    }

    public static int getWidgetScale() {
        return widgetScale;
    }

    public static void setTextSize(int textSize) {
        BaseContext.textSize = textSize;
    }

    /**
     * A width below 1 is replaced by 100, keeping the divisor in lineEmail positive; a large value
     * simply yields fewer padding spaces.
     */
    public static void setSpaceWidth(int spaceWidth) {
        BaseContext.spaceWidth = spaceWidth;
        if (BaseContext.spaceWidth < 1) BaseContext.spaceWidth = 100;
    }

    public static boolean isMetric() {
        return isMetric;
    }

    public static String getCurrentDistUnit(Context ctx) {
        String strUnit = "";
        if (ctx != null) {
            if (isMetric()) strUnit = ctx.getString(R.string.MetricDistance);
            else strUnit = ctx.getString(R.string.ImperialDistance);
        }
        return strUnit.trim();
    }

    public static String getCurrentVolumeUnit(Context ctx) {
        String strUnit = "";
        if (ctx != null) {
            if (isMetric()) strUnit = ctx.getString(R.string.MetricVolume);
            else strUnit = ctx.getString(R.string.ImperialVolume);
            // An electric car overrides both the metric and imperial choice with the WATVolume
            // string.
            if (CarUtils.isElectroCar()) {
                strUnit = ctx.getString(R.string.WATVolume);
            }
        }
        return strUnit.trim();
    }

    /**
     * Pixel geometry read by lineEmail; with the starting width of 0 the space to fill is
     * negative, so rows get a single space until setWidth runs.
     */
    protected static int width = 0;
    protected static int widgetScale = 1;
    protected static int spaceWidth = 1;
    protected static int textSize = 1;
    public static final boolean DEF_PREF_IS_DIESEL = false;

    protected static void fillBaseInfo() {
        ConnectionContext.getConnectionContext().setPhoneModel(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        ConnectionContext.getConnectionContext().setAndroidVersion(android.os.Build.VERSION.RELEASE);
        ConnectionContext.getConnectionContext().setNumberVersion(OBDCardoctorApplication.appVersion);
    }

    /**
     * Dispatches on lineType; only LINE_FIREBASE_CRASH selects the starred form, and LINE_EMAIL or
     * any other value falls through to the padded email form.
     */
    protected String line(String title, Object value, int lineType) {
        switch (lineType) {
            case LINE_FIREBASE_CRASH:
                return lineFirebaseCrash(title, value);
            default:
                return lineEmail(title, value);
        }
    }

    /**
     * String concatenation prints a null value as the text null here, unlike the email form, which
     * substitutes a dash.
     */
    private String lineFirebaseCrash(String title, Object value) {
        return " *** " + title + " = " + value + " *** ";
    }

    private String lineEmail(String title, Object value) {

        StringBuilder spaceStr = new StringBuilder(" ");
        if (value == null) value = "-";

        // pad with spaces so the value lands near the right edge of the line
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // The target is 95 percent of width minus the measured title and value; with width 1000,
        // text measuring 300 and spaceWidth 10, 650/10 gives 65 extra spaces after the initial
        // one. A negative target makes symCount negative, so the loop adds nothing.
        double widthToFill = width * 0.95 - paint.measureText(title + value.toString());
        int symCount = (int) (widthToFill / spaceWidth);
        for (int i = 0; i < symCount; i++) spaceStr.append(" ");

        return title + spaceStr + value.toString() + "\n";
    }

    private String numberVersion;
    private String androidVersion;
    private String phoneModel;

    public String getNumberVersion() {
        return numberVersion;
    }

    public void setNumberVersion(String numberVersion) {
        this.numberVersion = numberVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    /**
     * Builds a header, a package row of version, variant id and installer source, and a phone row;
     * format turns each null part into a dash. UserContext appends this after its own rows.
     */
    public String formattedString(Context ctx, int lineType) {
        return "\n\t\tBaseContext\n" +
                line("Pkg.", "OBDCD v." + numberVersion + "|" + format(VariantsEnum.getVariantsEnum().getId()) + "|" + format(installFrom), lineType) +
                line("Phone", format(phoneModel) + "|" + "Android " + format(androidVersion), lineType);
    }

    protected String format(Object o) {
        if (o == null) o = "-";
        return o.toString();
    }

    /**
     * Returns the fallback s when o is null or prints as an empty string, so format("(year)", "")
     * gives (year).
     */
    protected String format(String s, Object o) {
        if (o == null || o.toString().length() == 0) o = s;
        return o.toString();
    }

    public CharSequence getBaseFormattedText(Resources res, TextPaint textPaint, int widthPx) {
        SpannableStringBuilder spStrBuilder = new SpannableStringBuilder();
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.ApplicationVersion) + ":", numberVersion, textPaint, widthPx);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.AndroidVersion) + ":", androidVersion, textPaint, widthPx);
        appendToSpanStrBuilder(spStrBuilder, res.getString(R.string.PhoneName) + ":", phoneModel, textPaint, widthPx);
        return spStrBuilder;
    }

    /**
     * Appends a title and value on one line, padded so the value ends near widthPx; a pair whose
     * combined measured width reaches widthPx is left out entirely. Rows after the first are
     * preceded by a newline, and a null value counts as empty.
     */
    protected void appendToSpanStrBuilder(SpannableStringBuilder spStrBuilder, String title, String value, TextPaint textPaint, int widthPx) {
        boolean bold = false;
        if (value == null) value = "";
        if (!bold) {
            float titleWidth = textPaint.measureText(title);
            float valueWidth = textPaint.measureText(value);
            if (titleWidth + valueWidth < widthPx) {
                if (spStrBuilder.length() > 0) spStrBuilder.append("\n");
                spStrBuilder.append(title);
                float spaceWidth = (float) widthPx - titleWidth - valueWidth;
                StringBuilder spaceStr = new StringBuilder();
                while (textPaint.measureText(spaceStr.toString() + " ") < spaceWidth) spaceStr.append(" ");
                spStrBuilder.append(spaceStr.toString());
                spStrBuilder.append(value);
            }
        }
        textPaint.measureText(title);
    }

    /**
     * getUserUUID returns null until this has run. It registers the listener when given, resolves
     * the connection mode name, ensures a stored user id, then sets the car, device info,
     * adapter-warning flag and installer on the shared ConnectionContext.
     */
    public static void fillContextFromPrefs(Context context, ConnectionContext.OnConnectionContextChangeListener listener) {
        if (listener != null)
            ConnectionContext.getConnectionContext().setListener(listener);

        ConnectionContext.getConnectionContext().fillConnectionModeName(context);


        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        userUUID = prefs.getString("userUUID", "");

        // An id missing or shorter than 10 characters, including the empty default, is replaced
        // with a random UUID and saved, so later calls reuse the same id.
        if (userUUID == null || userUUID.length() < 10) {
            userUUID = UUID.randomUUID().toString();
            prefs.edit().putString("userUUID", userUUID).apply();
        }


        Car car = CarUtils.getUserCar(context);
        ConnectionContext.getConnectionContext().setCar(car);
        fillBaseInfo();

        // The flag is OR-ed with the stored preference, so once set in this process a false
        // preference does not clear it.
        ConnectionContext.setIgnoreV21AdapterWarning(ConnectionContext.getConnectionContext().isIgnoreV21AdapterWarning() || prefs.getBoolean("ignore_fault_adapter_warning", false));
        PackageManager pm = context.getPackageManager();
        // getInstallerPackageName can return null, for example for sideloaded installs;
        // formattedString then shows a dash.
        ConnectionContext.getConnectionContext().setInstallFrom(pm.getInstallerPackageName(context.getPackageName()));
    }

    private String installFrom;

    public void setInstallFrom(String installFrom) {
        this.installFrom = installFrom;
    }

    /**
     * Metric is chosen when the stored units value equals the second entry of R.array.units; a
     * missing preference defaults to the first entry and so reads as imperial. The four unit
     * selectors are then set as a group.
     */
    public static void updateMetric(Context context) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        isMetric = (prefs.getString(PREF_UNITS, context.getResources().getStringArray(R.array.units)[0]).equals(context.getResources().getStringArray(R.array.units)[1]));

        if (isMetric) {
            BaseContext.unit_temperature = BaseContext.unit_temperatureCel;
            BaseContext.unit_distance = BaseContext.unit_distanceKm;
            BaseContext.unit_volume = BaseContext.unit_volumeL;
            BaseContext.unit_Pressure = BaseContext.unit_Pressure_Pa;
        } else {
            BaseContext.unit_temperature = BaseContext.unit_temperatureFar;
            BaseContext.unit_distance = BaseContext.unit_distanceMi;
            BaseContext.unit_volume = BaseContext.unit_volumeG;
            BaseContext.unit_Pressure = BaseContext.unit_Pressure_Atm;
        }
        // Applied after the group so the UK gallon flag overrides litres as well as US gallons.
        if (prefs.getBoolean("uk_gallon", false))
            BaseContext.unit_volume = BaseContext.unit_volumeG_UK;
    }

    /**
     * Volatile so a value written by fillContextFromPrefs is seen by getUserUUID on other threads.
     */
    private static volatile String userUUID;

    public static String getUserUUID() {
        return userUUID;
    }

    private static boolean isMetric;

    public static final boolean DEF_PREF_SCHEDULED_CMDS_ENABLED = false;
    public static final String PREF_OBD_CMDS_SCR = "obd_cmds_scr";

    public static final String DEF_PREF_SCHEDULED_CMDS_PERIOD = "0";
    public static final String DEF_PREF_SELECTED_COMBIN = "";

    private static boolean troubleReadDataOnStart = false;

    public static boolean isTroubleReadDataOnStart() {
        return troubleReadDataOnStart;
    }

    public static void setTroubleReadDataOnStart(boolean troubleReadDataOnStart) {
        BaseContext.troubleReadDataOnStart = troubleReadDataOnStart;
    }

    public static final String PREF_DEBUG_LOG = "debuglog";

    public static final String PREF_OBD_DATA_HISTORY = "obd_data_history";

}
