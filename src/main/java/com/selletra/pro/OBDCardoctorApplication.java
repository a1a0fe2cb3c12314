/*
 * Sets up process-wide state for the app and holds shared constants, flags and static helpers that
 * other screens and services read. Startup runs in two steps: attachBaseContext reads the logging
 * and sleep preferences and creates the root folder, then onCreate sets up crash reporting, the
 * static weak context, locale, ads, display metrics, analytics, the uncaught-exception handler,
 * activity and geofence trackers, and a network receiver. onCreate also starts a background
 * handler thread that checks repeatedly whether the app is idle and exits it when it is. The
 * static helpers copy command-log files into a temp folder and return shareable URIs, turn history
 * file names into list labels, build one-, two- or three-button dialogs, and log analytics events
 * that merge a snapshot of the connection context into the caller's parameters.
 */
package com.selletra.pro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.OBDContext.UserContext;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.AutoConnectionActivity;
import com.selletra.pro.gui.activity.Language;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.SplashActivity;
import com.selletra.pro.helper.GPSLocationHelper;
import com.selletra.pro.helper.migrate.PreferenceMigrationHelper;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.variants.Variants;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.ActivityTracker;
import com.selletra.pro.service.GeofenceTracker;
import com.selletra.pro.service.Journal;
import com.selletra.pro.service.LayoutManagerService;
import com.selletra.pro.util.Connectivity;
import com.selletra.pro.util.ExitActivity;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.NetworkReceiver;
import com.selletra.pro.util.UadsHeler;
import com.selletra.pro.util.notification.NotificationChannelProvider;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.AddTrace;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * onCreate registers this instance as the listener for default shared-preference changes.
 * onConnectionContextChange only logs the property name.
 */
public class OBDCardoctorApplication extends MultiDexApplication implements ConnectionContext.OnConnectionContextChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Separators for splitting and joining command records, command sets and history file names.
     * copyFileToTempDir splits on HISTORY_FILE_NAME_SEPARATOR.
     */
    public static final String CMD_NAME_AND_DESCR_SEPARATOR = "=";
    public static final String CMD_RECORDS_SEPARATOR = "*";
    public static final String CMD_SET_NAME_SEPARATOR = ",";
    public static final String CMD_SET_DATA_SEPARATOR = ";";
    public static final String CMD_SET_DATA_GROUP_END_SEPARATOR = "-";
    public static final String CMD_GLOSSARY_FIELD_SEPARATOR = ";";
    public static final String HISTORY_FILE_FIELD_SEPARATOR = ";";
    public static final String HISTORY_FILE_NAME_SEPARATOR = "__";
    public static final String shouldStudied = "shouldStudied";
    public static final String activityName = "activityName";
    public static final String LOG_META_INFO_SEPARATOR = "*****";
    public static final String appState = "preview ";
    public static final String packege_full_version = "com.galtania.link.obdcardoctor_full";
    public static final String ENABLE_GPS_REC_PREFERENCE = "enable_gps_rec";
    public static final String MIN_TIME_PREFERENCE = "min_update_time";
    public static final String MIN_DIST_PREFERENCE = "min_update_distance";
    public static final String WIFI_DEVICE_PREFERENCE = "WiFi_device";
    public static final String WIFI_DEVICE_IP_PREFERENCE = "WiFi_Ip";
    public static final String WIFI_DEVICE_PORT_PREFERENCE = "WiFi_Port";
    public static final String BT_DEVICE_PREFERENCE = "btdevice";
    public static final String BLE_DEVICE_PREFERENCE = "BLE_device";
    public static final String ECONOMY_ENABLE_PREFERENCE = "economy_pref";
    public static final String YEAR_PREFERENCE = "year";
    public static final String SEND_MESSAGE_PREFERENCE = "send_message";
    public static final String CLEAR_LOG_PREFERENCE = "clear_log_preference";
    //Car parameters
    public static final String CAR_PARAMS_PREFERENCES = "car_params_preferences";
    //GPS Status
    public static final String GPS_PARAMS_PREFERENCES = "gps_params_preferences";
    public static final String SRS_PARAMS_PREFERENCES = "srs_params_preferences";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CMD_ITEM = "cmdItem";
    public static final String EVENT_NAME_OPEN_SCREEN = "openScreen";
    public static final String EVENT_O_SCREEN_PARAM = "screenName";
    public static final String EVENT_SIMPLE_KEY = "simpleEvent";
    public static final String EVENT_SIMPLE_CATEGORY = "event_simple_category";
    public static final String EVENT_SIMPLE_ACTION = "event_simple_action";
    public static final String EVENT_SIMPLE_LABEL = "event_simple_label";
    public static final String EVENT_SIMPLE_VALUE = "event_simple_value";
    public static final String EVENT_SIMPLE_CATEGORY_TROUBLE = "trouble";
    public static final String EVENT_SIMPLE_ACTION_CONNECTION = "connection";
    public static final String EVENT_ADAPTER_PAR_CONN_STATE = "connectionState";
    public static final String EVENT_ADAPTER_PAR_ADAPTER_ADDRESS = "adapterAddress";
    public static final String EVENT_ADAPTER_PAR_ADAPTER_TYPE = "adapterType";
    public static final String EVENT_ADAPTER_PAR_ADAPTER_NAME = "adapterName";
    public static final String EVENT_NAME_PROTOCOL = "protocol";
    public static final String EVENT_PROT_PAR_HEADER = "header";
    public static final String EVENT_PROT_PAR_SUPPORTEDPIDS = "supportedPIDs";
    public static final String EVENT_PROT_PAR_ADAPTER_VERSION = "adapterVersion";
    public static final String EVENT_PROT_PAR_PROTOCOL_NUMBER = "protocolNumber";
    public static final String EVENT_PROT_PAR_ECUCOUNT = "ecuCount";
    public static final String EVENT_NAME_TROUBLE_CODE = "troubleCode";
    public static final String EVENT_TR_CODE_PAR_CODE_TYPE = "codeType";
    public static final String EVENT_TR_CODE_PAR_CODE_ID = "codeID";
    public static final String EVENT_NAME_COMMAND = "command";
    public static final String EVENT_COMMAND_PAR_COMMAND_ID = "commandID";
    public static final String EVENT_COMMAND_PAR_DESCRIPTION = "description";
    public static final String EVENT_NAME_ADAPTER = "adapter";
    public static final String EVENT_GLOBAL_RAW_0100 = "raw0100";

    public static final String CONNECTION_MODE_PREFERENCE = "connection_mode";
    public static final String CONNECTION_DEBUG_LOG_SEPARATOR = "-*-*-*-*-*-*-";
    public static final String LOG_GSON_SEPARATOR = "***GSON***";
    public static final String LOG_FOOTER_SEPARATOR = "***footer***";
    public static final String PREF_FLAG_START_RECORT = "is_need_records";


    /**
     * Set in attachBaseContext, which runs before onCreate, so it marks the earliest point of
     * application startup.
     */
    public static long startTime;
    /**
     * Filled with the package version name in onCreate. It stays null if the package lookup fails.
     */
    public static String appVersion;
    public static final String BT_MODE_TYPE_OF_PROTOCOL = "Manual Setting";
    public static final String HIDDEN_GUI_1CMD_COMBIN_FILE_NAME = "Command---Activity---Combination";
    public static final String HIDDEN_GUI_1CMD_COMBIN_FILE_NAME_SEPP = "---";
    public static final String WIDGETS_ASSET_FOLDER = "widgets";
    private static final String TAG = "OBDCardoctorApplication";
    public static final SimpleDateFormat sdfForLogging = new SimpleDateFormat("dd.MM.yy HH:mm:ss:SSS");
    public static String ECONOMY_PREF_KEY = "economy_pref";
    public static Bundle savedExtras;
    public static Variants currVariant;
    /**
     * Null until onCreate sets it to the application context. getFormatedDate calls context.get()
     * directly, so it needs onCreate to have run first.
     */
    public static volatile WeakReference<Context> context = null;
    public static int additionalLog = 0;
    public static boolean externalProtocol = false;
    public static boolean isTestApp = false;
    /**
     * Only a default. onCreate replaces it from preferences, using the custom URL when
     * is_custom_url is true and the stored incardocUrl otherwise.
     */
    public static String incardocUrl = "https://service.example";
    public static boolean withoutCAN = false;
    public static boolean consoleModeConnect = false;
    public volatile static String lastResp = "";
    public static Connectivity CONNECTIVITY;
    public static boolean connectionLost = false;
    public static boolean unSleep = true;
    public static volatile boolean isActiveMainList = false;
    public static boolean isActiveConsol = false;
    public static boolean isButtonDisconnect = false;
    public static boolean is_log_debug = false;
    public static boolean is_log_raw = false;
    public static String pidsDescriptionsFileName = "pids01.en.txt";
    public static String pidsDescriptionsFileDirectory = "assets";
    public static boolean isUncaughtException = false;
    public static String uncaughtExceptionString = "";
    public static volatile int headerLength = 0;
    public static boolean is_debug_log = false;//for logging outside START/STOP record
    public static final int STATUS_BAR_SCEDULED_CMDS = 9999;
    public static final String PREF_START_RECORT = "autostart_record";
    public static final String PREF_SCHEDULED_CMDS_ENABLED = "scheduled_cmds_enabled";
    public static final String PREF_SCHEDULED_CMDS_PERIOD = "scheduled_cmds_period";
    public static boolean defNewUI = false;
    public static final String DATE_PATTERN = "EEE, d MMM yyyy";
    public static final String DATE_PATTERN_FOR_LIST = "d MMM yyyy HH:mm:ss";
    public static final String TIME_PATTERN_SHORT = "HH:mm";
    public static final String PREF_KEY_IGNORING_COMMUNICATION_FAILURE_TIME = "ignoringCommunicationFailureTime";


    public enum TypeCmd {
        BaseCmd,
        VirtualCmd,
        SensorCmd,
        ExternalCmd,
        BaseCmdForCombine,
        BaseVirtualForCombine, Temp;

    }

    /**
     * Bound to the looper of the "appHitmanThread" handler thread created in onCreate. Every
     * AppHitman check runs on that thread and re-posts itself through this handler.
     */
    Handler appHitmanHendle;


    /**
     * Builds a readable name for a history file, copies the file into the temp folder and returns
     * its URI. The name is expected as "<prefix>__<millis> ..." after .csv or .txt is stripped.
     * The first space-separated token after the separator is parsed as epoch milliseconds and
     * formatted with the default-locale date format. Example: "trip__1500000000000 x.csv" with i=2
     * becomes "trip <formatted date>(2)". The index i keeps several files with the same prefix and
     * date apart.
     */
    public static Uri copyFileToTempDir(String filePartName, Context context, int i) throws IOException {
        String shortFileName = filePartName.replaceAll(".csv", "").replaceAll(".txt", "");
        try {
            String[] lines = shortFileName.split(HISTORY_FILE_NAME_SEPARATOR);
            String firstPartOfDate = lines[1].split(" ")[0];
            long time = Long.parseLong(firstPartOfDate);
            DateFormat dateFormat = DateFormat.getDateInstance();
            String date = dateFormat.format(new Date(time)).toString();
            // Any exception above (no separator, a non-numeric time) leaves the stripped name
            // unchanged. The extension lookup and the copy still run.
            shortFileName = lines[0] + " " + date + "(" + i + ")";
        } catch (Exception e) {
            //may be something wrong with filename-temp file in bad format-generation file
        }
        // The extension is chosen from the built name through Journal.FileType and appended before
        // the copy, so the temp file carries the matching file-type extension.
        shortFileName = shortFileName + Journal.FileType.getEnumByDir(shortFileName).getFileExtension();
        File newFullFileName = new File(FileManager.getTempFilesDirFullName(context), shortFileName);
        File oldFullFileName = FileManager.getCmdLogFile(filePartName, context);
        copy(oldFullFileName, newFullFileName);
        return Logger.getUri(context, newFullFileName);
    }

    /**
     * Same flow as the indexed overload, but without the "(i)" suffix and without stripping .csv
     * or .txt first. If parsing fails, the full original name is used before the type extension is
     * appended.
     */
    public static Uri copyFileToTempDir(String filePartName, Context context) throws IOException {
        String shortFileName = filePartName;
        try {
            String[] lines = filePartName.split(HISTORY_FILE_NAME_SEPARATOR);
            String firstPartOfDate = lines[1].split(" ")[0];
            long time = Long.parseLong(firstPartOfDate);
            DateFormat dateFormat = DateFormat.getDateInstance();
            String date = dateFormat.format(new Date(time)).toString();
            shortFileName = lines[0] + " " + date;
        } catch (Exception e) {
            //may be something wrong with filename-temp file in bad format-generation file
        }
        shortFileName = shortFileName + Journal.FileType.getEnumByDir(shortFileName).getFileExtension();
        File newFullFileName = new File(FileManager.getTempFilesDirFullName(context), shortFileName);
        File oldFullFileName = FileManager.getCmdLogFile(filePartName, context);
        copy(oldFullFileName, newFullFileName);
        return Logger.getUri(context, newFullFileName);
    }

    /**
     * Creates missing parent folders and replaces any existing destination with a fresh empty
     * file. It then streams the source across in 1 KB chunks until read returns -1 at end of file.
     */
    private static void copy(File source, File destination) throws IOException {
        if (!destination.getParentFile().exists()) {
            destination.getParentFile().mkdirs();
        }
        if (destination.exists()) destination.delete();
        destination.createNewFile();
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // Both streams are closed, also when an IOException occurs during read or write.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns the URI of the original command-log file with no temp copy, unlike
     * copyFileToTempDir.
     */
    public static Uri getCmdLogUri(String filePartName, Context context) throws IOException {
        File file = FileManager.getCmdLogFile(filePartName, context);
        return Logger.getUri(context, file);
    }

    /**
     * Turns a history file name into a list label. It strips .csv, keeps the part before the first
     * "_" and splits that on spaces. One token gives only the formatted date. A second token
     * without "." is a duration in ms and appends "  log time:  h:mm:ss". A second token with "."
     * goes through economyNameFile. Any parse error returns "bad file". Example: "1500000000000
     * 3723000.csv" gives "<date>  log time:  1:02:03".
     */
    public static String getFormatedDateForList(String date) {
        date = date.replaceAll(".csv", "").split("_")[0];
        String result = "bad file";
        String[] data = date.split(" ");
        try {
            result = data.length > 1 ? !data[1].contains(".") ? getFormatedDateForList(new Date(Long.parseLong(data[0]))) + "  log time:  " + getFormatedTimeForList(Long.parseLong(data[1])) : getFormatedDateForList(new Date(Long.parseLong(data[0]))) + economyNameFile(data[1]) : getFormatedDateForList(new Date(Long.parseLong(data[0])));
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Parses "<durationMs>.<v1>,<v2>...". The part before the first dot becomes the log time, then
     * "@", then each comma-separated value on its own line. Example: "3723000.a,b" gives "  log
     * time:  1:02:03@\na\nb". The split limit of 2 keeps any later dots inside the values.
     */
    private static String economyNameFile(String s) {
        String text;
        text = "  log time:  " + getFormatedTimeForList(Long.parseLong(s.split("\\.")[0]));
        text += "@";
        String[] values = s.split("\\.", 2)[1].split(",");
        for (String v : values) {
            text += "\n" + v;
        }

        return text;
    }

    /**
     * Formats a millisecond duration as h:mm:ss. Hours are not wrapped at 24 and not zero-padded,
     * while minutes and seconds are padded to two digits. Example: 3723000 gives h=1, min=62%60=2
     * becomes "02", sec=3723%60=3 becomes "03", so the result is "1:02:03". A null argument fails
     * on unboxing.
     */
    public static String getFormatedTimeForList(Long time) {
        String h = Long.toString(time / (60 * 60 * 1000));
        String min = Long.toString((time / (60 * 1000)) % 60);
        if (min.length() < 2) min = "0" + min;
        String sec = Long.toString(time / 1000 % 60);
        if (sec.length() < 2) sec = "0" + sec;
        return h + ":" + min + ":" + sec;
    }

    public static String getFormatedDateForList(long date) {
        return getFormatedDateForList(new Date(date));

    }

    /**
     * Takes the default-locale date-time formatter and applies DATE_PATTERN_FOR_LIST as a
     * localized pattern. The cast relies on the default instance being a SimpleDateFormat.
     */
    public static String getFormatedDateForList(Date date) {
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        format.applyLocalizedPattern(DATE_PATTERN_FOR_LIST);
        return format.format(date);
    }

    /**
     * Adds a localized "Today: " or "Yesterday: " prefix by comparing year and day-of-year with
     * the current time. Other dates, including future ones, get no prefix. Resource strings come
     * from the static context, so onCreate must have run.
     */
    public static String getFormatedDate(Date date) {
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        format.applyLocalizedPattern(DATE_PATTERN);

        String prefix = "";
        GregorianCalendar curDate = new GregorianCalendar();
        curDate.setTimeInMillis(System.currentTimeMillis());
        GregorianCalendar parsedDate = new GregorianCalendar();
        parsedDate.setTime(date);

        if ((parsedDate.get(GregorianCalendar.YEAR) == curDate.get(GregorianCalendar.YEAR)) && (parsedDate.get(GregorianCalendar.DAY_OF_YEAR) == curDate.get(GregorianCalendar.DAY_OF_YEAR))) {
            prefix = context.get().getString(R.string.Today) + ": ";
        } else {
            // Adding -1 to DATE rolls the year back when needed. A date on 31 December therefore
            // still counts as yesterday when today is 1 January.
            curDate.add(GregorianCalendar.DATE, -1);
            if ((parsedDate.get(GregorianCalendar.YEAR) == curDate.get(GregorianCalendar.YEAR)) && (parsedDate.get(GregorianCalendar.DAY_OF_YEAR) == curDate.get(GregorianCalendar.DAY_OF_YEAR))) {
                prefix = context.get().getString(R.string.Yesterday) + ": ";
            }
        }

        return prefix + format.format(date);
    }

    /**
     * Title, message and icon are resource ids. Each button is added only when its resource id is
     * positive and its listener is non-null, so passing -1 or null leaves that button out. The
     * dialog is shown at once.
     */
    public static void showTripleButtonAlert(int dialogTitle, int dialogMessage,
                                             int dialogIcon, Context context,
                                             DialogInterface.OnClickListener negativeButtonListener,
                                             int negativeButtonResID,
                                             DialogInterface.OnClickListener neutralButtonListener,
                                             int neutralButtonResID,
                                             DialogInterface.OnClickListener positiveButtonListener,
                                             int positiveButtonResID) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(dialogTitle);
        alert.setMessage(dialogMessage);
        alert.setIcon(dialogIcon);
        if (negativeButtonResID > 0 && negativeButtonListener != null) {
            alert.setNegativeButton(negativeButtonResID, negativeButtonListener);
        }
        if (neutralButtonResID > 0 && neutralButtonListener != null) {
            alert.setNeutralButton(neutralButtonResID, neutralButtonListener);
        }
        if (positiveButtonResID > 0 && positiveButtonListener != null) {
            alert.setPositiveButton(positiveButtonResID, positiveButtonListener);
        }
        alert.show();
    }

    /**
     * Replaces null listeners with no-op ones so both buttons still appear, because
     * showTripleButtonAlert drops any button whose listener is null. The neutral button is left
     * out by passing null and -1.
     */
    public static void showDoubleButtonAlert(int dialogTitle, int dialogMessage,
                                             int dialogIcon, Context context,
                                             DialogInterface.OnClickListener negativeButtonListener,
                                             int negativeButtonResID,
                                             DialogInterface.OnClickListener positiveButtonListener,
                                             int positiveButtonResID) {
        if (negativeButtonListener == null) {
            negativeButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            };
        }
        if (positiveButtonListener == null) {
            positiveButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //Ok
                }
            };
        }
        showTripleButtonAlert(dialogTitle, dialogMessage, dialogIcon, context,
                negativeButtonListener, negativeButtonResID, null, -1,
                positiveButtonListener, positiveButtonResID);
    }

    /**
     * Shows only a positive button, and only when the listener is non-null and the resource id is
     * positive. A null listener here gives a dialog with no buttons.
     */
    public static void showSingleButtonAlert(int dialogTitle, int dialogMessage,
                                             int dialogIcon, Context context,
                                             DialogInterface.OnClickListener positiveButtonListener,
                                             int positiveButtonResID) {
        showTripleButtonAlert(dialogTitle, dialogMessage, dialogIcon, context,
                null, -1, null, -1,
                positiveButtonListener, positiveButtonResID);
    }

    public static String getBaseInfo() {
        return ConnectionContext.getConnectionContext().getBaseInfo();
    }

    /**
     * @return apk version string: preview prefix, version name, full-package flag and installer marker
     */
    public static String getVersion(Context context) {
        String result = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Marks " 1 " when the package name equals packege_full_version with ".link" removed,
            // and " 0 " otherwise. On a lookup failure, the exception message and a newline are
            // added instead.
            result += appState + pinfo.versionName + ":" + (pinfo.packageName.equals(packege_full_version.replace(".link", "")) ? " 1 " : " 0 ");
        } catch (PackageManager.NameNotFoundException e) {
            result += e.getMessage() + "\n";
        }

        PackageManager pm = context.getPackageManager();
        final String installationSource = pm.getInstallerPackageName(context.getPackageName());
        // Appends "1" when the installer matches. Otherwise it appends the installer name and a
        // newline, which is the text "null" when no installer is recorded.
        result += ("com.google.android.feedback".equals(installationSource) ? "1" : installationSource + "\n"); /* Installed by google play */
        return result;
    }

    /**
     * MAC address prefixes that isBlackListMac matches with startsWith. Entries must be uppercase,
     * because only the input is uppercased before comparing.
     */
    static Set<String> blackList = new HashSet<String>() {{
        add("66:35:56");
    }};


    /**
     * Trims and uppercases the address, then returns true on the first prefix match. A null mac
     * throws.
     */
    public static boolean isBlackListMac(String mac) {
        for (String subMac : blackList) {
            if (mac.trim().toUpperCase().startsWith(subMac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null WindowManager only sets the read-trouble flag and skips all metrics. Otherwise the
     * flag is cleared and text size, the pixel width of a space at that size, and the shorter
     * screen side are stored in BaseContext.
     */
    public static void setUpBaseContext(Context context) {
        int width = 0;
        int height = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            BaseContext.setTroubleReadDataOnStart(true);
        } else {
            BaseContext.setTroubleReadDataOnStart(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display d = wm.getDefaultDisplay();
                Point windowPoint = new Point();
                d.getSize(windowPoint);
                width = windowPoint.x;
                height = windowPoint.y;
            } else {
                wm.getDefaultDisplay().getWidth(); // deprecated
                wm.getDefaultDisplay().getHeight();// deprecated
            }
            Paint paint = new Paint();
            paint.setTextSize(context.getResources().getDimension(R.dimen.textEmaiSize));
            BaseContext.setTextSize((int) context.getResources().getDimension(R.dimen.textEmaiSize));
            BaseContext.setSpaceWidth((int) paint.measureText(" "));
            // Math.min picks the shorter side whatever the orientation. For example, 1080x1920 and
            // 1920x1080 both store 1080.
            BaseContext.setWidth(Math.min(width, height));
        }
    }
    /**
     * From API 26 on, a version below 8 starts the service with startForegroundService, which
     * requires the service to call startForeground soon after it starts. Any other case, and every
     * case below API 26, uses plain startService.
     */
    public static void startService(Context context, Intent serviceIntent,int version){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (version < 8 )
                context.startForegroundService(serviceIntent);
            else
                context.startService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Reads the UI-mode flag that SplashActivity's key stores. It falls back to defNewUI (false)
     * when the flag is unset.
     */
    public static boolean isNewHome(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SplashActivity.KEY_PREFERENCE_UI, defNewUI);
    }

    /**
     * Both trackers are created in onCreate, so these fields and their getters are null before it
     * runs.
     */
    private ActivityTracker activityTracker;
    private GeofenceTracker geofenceTracker;

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public GeofenceTracker getGeofenceTracker() {
        return geofenceTracker;
    }

    /**
     * Logging failures are caught and sent to Log.e so that a listener callback never throws back
     * to the caller.
     */
    @Override
    public void onConnectionContextChange(String property) {
        try {
            Logger.debug(this, TAG, "Connection state changed:" + property);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Sends the bundle under EVENT_SIMPLE_KEY as the event name, with the default connection
     * fields merged in.
     */
    public void createSimpleEventGA(Bundle params) {
        addDataToTagManagerLayer(OBDCardoctorApplication.EVENT_SIMPLE_KEY, params);
    }

    /**
     * Defaults go in first and then putAll(params), so caller values replace default keys with the
     * same name. firebaseAnalytics is set in onCreate. openScreen events that carry a screenName
     * also increase that screen's counter in the database.
     */
    public void addDataToTagManagerLayer(String event, Bundle params) {
        Bundle result = getDefaultBundle();
        Log.d("TagManagerLayer", params.toString());
        result.putAll(params);
        firebaseAnalytics.logEvent(event, result);
        if (OBDCardoctorApplication.EVENT_NAME_OPEN_SCREEN.equals(event)) {
            if (params != null && params.getString(OBDCardoctorApplication.EVENT_O_SCREEN_PARAM, null) != null) {
                DBInterface.increaseByOneRecordScreen(getApplicationContext(), params.getString(OBDCardoctorApplication.EVENT_O_SCREEN_PARAM, ""));
            }
        }
    }

    /**
     * Takes a fresh snapshot of the connection context on each call. The "" + concatenation turns
     * null values into the text "null" rather than leaving the keys out.
     */
    public Bundle getDefaultBundle() {
        Bundle result = new Bundle();
        result.putString(OBDCardoctorApplication.EVENT_PROT_PAR_HEADER, "" + (ConnectionContext.getConnectionContext().getHeaders().toString()));
        result.putString(OBDCardoctorApplication.EVENT_PROT_PAR_ADAPTER_VERSION, "" + (ConnectionContext.getConnectionContext().getChipName()));
        result.putString(OBDCardoctorApplication.EVENT_PROT_PAR_PROTOCOL_NUMBER, "" + (ConnectionContext.getConnectionContext().getProtocol()));
        result.putString(OBDCardoctorApplication.EVENT_ADAPTER_PAR_ADAPTER_ADDRESS, "" + (ConnectionContext.getConnectionContext().getAdapterAddress()));
        result.putString(OBDCardoctorApplication.EVENT_ADAPTER_PAR_ADAPTER_TYPE, "" + (ConnectionContext.getConnectionContext().getConnectionModeName()));
        result.putString(OBDCardoctorApplication.EVENT_GLOBAL_RAW_0100, "" + (ConnectionContext.getConnectionContext().getRaw0100()));
        return result;
    }

    @AddTrace(name = "onAppCreateTrace")
    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up first so that failures later in onCreate can be reported.
        Fabric.with(this, new Crashlytics());
        NotificationChannelProvider.createForegroundNotificationChannel(this);
        // Set early because the later helpers and static formatters read the static context.
        context = new WeakReference<Context>(getApplicationContext());
        currVariant = VariantsHelper.getCurrentVariant(this);

        // t0, t2, t3 and t4 split startup into three timed phases, logged at the end as "onCreate
        // a:b:c". For example, t0=1000, t2=1300, t3=1500 and t4=1600 log "onCreate 300:200:100".
        long t0 = System.currentTimeMillis();
        LiveContext.initLifeContext(getApplicationContext());

        testFirebaseNewFuture();


        CONNECTIVITY = Connectivity.instantiate(this);
        incardocUrl = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_custom_url", false) ? PreferenceManager.getDefaultSharedPreferences(this).getString("key_custom_url", "https://service.example") : PreferenceManager.getDefaultSharedPreferences(this).getString("incardocUrl", "https://service.example");
        // The saved language falls back to the device language. It is applied to the application
        // context after the analytics context is prepared.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("localLanguage", Locale.getDefault().getLanguage());
        AnalyticContext.prepareForWorkingWith(getApplicationContext());
        Language.setLocale(lang, getApplicationContext());

        long t2 = System.currentTimeMillis();
        AdHelper.getInstance().setupSavedAds(getApplicationContext());
        setUpBaseContext(this);

        // Runs before UserContext.fillContextFromPrefs and the tracker setup, so those reads see
        // migrated preference values.
        PreferenceMigrationHelper.getInstance().update(this);
        // Obtain the Firebase Analytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        try {
            appVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "OBDCardoctorApplication cant eject AppVersion");
        }
        UserContext.fillContextFromPrefs(getApplicationContext(), this);
        long t3 = System.currentTimeMillis();
        // Replaces the default handler for every thread in the process, including the app-hitman
        // handler thread.
        Thread.setDefaultUncaughtExceptionHandler(new CarDoctorUncaughtExceptionHandler(getApplicationContext()));


        BaseContext.updateMetric(this);
        // Registers this instance so that onSharedPreferenceChanged reports connection-mode and
        // language changes to analytics.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        // Continues the session numbering from the last session id stored in the database.
        CmdScheduler.setSessionID(DBInterface.getLastSessionID(getApplicationContext()));


        // The trackers must exist before the two enable calls below, because those call methods on
        // them.
        activityTracker = new ActivityTracker(this);
        geofenceTracker = new GeofenceTracker(this);
        setActivityTrackerEnabled(AutoConnectionActivity.shouldTrackActivity(this));
        setGeofenceTrackerEnabled(AutoConnectionActivity.shouldTrackApproaching(this));
        // Repeats the preference reads from attachBaseContext. externalProtocol still forces debug
        // logging on.
        fillSettings();
        long t4 = System.currentTimeMillis();


        Log.e("lifeTime", "onCreate " + (t2 - t0) + ":" + (t3 - t2) + ":" + (t4 - t3));


        // The NetworkReceiver created when the field was initialized receives connectivity-change
        // broadcasts.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        HandlerThread hendleThread = new HandlerThread("appHitmanThread");
        hendleThread.start();
        appHitmanHendle = new Handler(hendleThread.getLooper());
        // The first idle check runs 180 s after startup. AppHitman then reschedules itself.
        appHitmanHendle.postDelayed(new OBDCardoctorApplication.AppHitman(), 180 * 1000);

    }

    private void testFirebaseNewFuture() {
    }


    /**
     * Runs on the handler thread. When isAppIdle is true it exits and removes the app from
     * recents. Otherwise it checks again in 60 s, so checks run at 180 s, 240 s, 300 s and so on
     * until the app is idle.
     */
    class AppHitman implements Runnable {
        @Override
        public void run() {

            if (isAppIdle()) {  // exit the application once it has been idle in the background
                ExitActivity.exitApplicationAnRemoveFromRecent(getApplicationContext());
            } else {
                appHitmanHendle.postDelayed(new OBDCardoctorApplication.AppHitman(), 60 * 1000);
            }
        }
    }

    /**
     * Connects or disconnects the activity tracker. It needs the tracker that onCreate creates.
     */
    public void setActivityTrackerEnabled(boolean isEnabled) {
        if (isEnabled) {
            activityTracker.tryConnect();
        } else {
            activityTracker.disconnect();
        }
    }

    /**
     * Saves a geofence at the last known location, along with the current approaching-tracking
     * setting.
     */
    public void updateGeofence() {
        LatLng location = GPSLocationHelper.getInstance(this).getLastKnownLocation(false);
        geofenceTracker.save(this, location, AutoConnectionActivity.shouldTrackApproaching(this));
    }

    /**
     * Enabling rebuilds the geofence and disabling disconnects the tracker. Both need the tracker
     * that onCreate creates.
     */
    public void setGeofenceTrackerEnabled(boolean isEnabled) {
        if (isEnabled) {
            geofenceTracker.recreateGeofence();
        } else {
            geofenceTracker.disconnect();
        }
    }



    /**
     * debuglog defaults to false and unSleep to true. When externalProtocol is set, debug logging
     * is on whatever the preference says.
     */
    public void fillSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        is_log_debug = prefs.getBoolean("debuglog", false);
        if (externalProtocol) {
            is_log_debug = true;
        }
        unSleep = prefs.getBoolean("unSleep", true);
    }

    /**
     * Runs before onCreate, while getApplicationContext is not yet usable, so preferences and
     * paths are read from the base context. A failure to resolve the root folder is only printed
     * and does not stop startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        startTime = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        is_log_debug = prefs.getBoolean("debuglog", false);
        if (externalProtocol) {
            is_log_debug = true;
        }
        unSleep = prefs.getBoolean("unSleep", true);
        try {
            File rootDir = new File(FileManager.getRootDirFullName(base));
            rootDir.mkdirs();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        super.attachBaseContext(base);
    }

    /**
     * Only connection_mode and localLanguage are handled, and any other key is ignored. The
     * analytics defaults ("1", "en") differ from the defaults used in the debug log messages.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        switch (s) {
            case CONNECTION_MODE_PREFERENCE:
                AnalyticContext.getInstance().updateDataLayer(getApplicationContext(), "connectionMode", sharedPreferences.getString(s, "1"));
                Logger.debug(getApplicationContext(), TAG, s + " " + sharedPreferences.getString(s, " empty set 1"));
                break;
            case "localLanguage":
                AnalyticContext.getInstance().updateDataLayer(getApplicationContext(), "language", sharedPreferences.getString(s, "en"));
                Logger.debug(getApplicationContext(), TAG, s + " " + sharedPreferences.getString(s, "empty set en"));
                break;
        }
    }

    /**
     * The app counts as idle when all of these hold: the connection is down, no activity has
     * resumed since the last pause, at least 15 s have passed since that pause, and the app is in
     * the background. For example, a pause at 100000 ms and a current time of 116000 ms gives
     * 16000 ≥ 15000. When idle, it blocks the handler thread for 1 s before returning true.
     */
    private boolean isAppIdle() {
        if (ConnectionContext.getConnectionContext().isDisconnected() && LocalizedActivity.resumeTime <= LocalizedActivity.pauseTime && (System.currentTimeMillis() - LocalizedActivity.pauseTime) >= 15 * 1000 && LayoutManagerService.isAppIsInBackground(getApplicationContext())) {
            Logger.debug(getApplicationContext(), "EXIT", "app idle");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
    /**
     * Created with the instance, before onCreate registers it for connectivity broadcasts.
     */
    private BroadcastReceiver receiver = new NetworkReceiver();

    public static void generateAdsSrc(Context context) {
        UadsHeler.generateAdsSrc(context);
    }


    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network gives false.
     */
    public static boolean checkInternet(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        return network != null && network.isConnected();

    }
}
