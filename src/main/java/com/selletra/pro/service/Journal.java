/*
 * Records OBD command responses, GPS fixes and warning values into journal files, one file writer
 * for each subscriber name, inside a bound Android service. Clients send Messages through one
 * Messenger whose handler runs on a background HandlerThread. BIND and RESTORE create a
 * JournalWriter for each subscriber. APPEND_LINE sends each numeric response to the writers whose
 * command list holds that command. UNBIND and UNBIND_ALL close the writers. A static set of
 * SubscriberForRecording entries is shared across service instances; after a RESTORE it is
 * serialized to a private file by the next unbind-all, and RESTORE reads it back. Static helpers
 * build the "*****"-delimited header block and write one-shot text logs, and FileType ties each
 * kind of file to its header, directory, extension and viewer classes.
 */
package com.selletra.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.addrecord.FuelingRecord;
import com.selletra.pro.addrecord.MaintenanceRecord;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.gui.activity.GeneralInfoActivity;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.util.WebViewPortalMap;
import com.selletra.pro.gui.activity.SimpleFileReader;
import com.selletra.pro.gui.activity.SplashActivity;
import com.selletra.pro.gui.activity.diagnostic.TroubleCodesActivity;
import com.selletra.pro.gui.activity.history.HistoryGroupActivity;
import com.selletra.pro.gui.activity.users_self_diag.USDStorage;
import com.selletra.pro.gui.custom_economy.CustomEconomyActivity;
import com.selletra.pro.gui.fragment.OBDDataHistoryEcoGeneralInfoFragment;
import com.selletra.pro.gui.fragment.OBDDataHistoryFragmentMap;
import com.selletra.pro.gui.fragment.OBDDataHistoryGeneralInfoFragment;
import com.selletra.pro.gui.fragment.OBDDataHistoryGraphFragment;
import com.selletra.pro.gui.fragment.OBDDataHistorySRSGeneralInfoFragment;
import com.selletra.pro.gui.preferences.SettingsActivity;
import com.selletra.pro.helper.Economy;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.io.inner.JournalWriter;
import com.selletra.pro.io.inner.LiteEconomyWriter;
import com.selletra.pro.listeners.GPSTracker;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The message handler and the warning receiver both run on the looper of the same HandlerThread,
 * so the instance maps and the two locations are changed from that one thread; bind, unbind,
 * unbindAll and getJournalWriters are also synchronized on the service.
 */
public class Journal extends MyService {
    public static final String ACTION_APPEND_WARNING = "append_warning";
    public static final int GLOBAL_FILE_VERSION = 5;
    public static final String HEADER_TAG_FILE_VERSION = "file version:";
    /**
     * Files whose header version is below this value carry no "source:" line, so getFileSource
     * infers their source from the file type instead of reading the header.
     */
    public static final int V_6_SOURCE_ADDED = 6;
    /**
     * Value of arg1 on a WRITE_TEXT message that makes writeText skip the header; any other arg1
     * writes one.
     */
    public static final int DONT_ADD_HEADER = 16;
    /**
     * Value of arg2 on a WRITE_TEXT message that makes writeText send the finished file with
     * SupportSendHTTPMess; any other arg2 only writes it.
     */
    public static final int SENT_TO_SERVER = 8;
    /**
     * These three strings are the only results getFileSource can return, and getHead writes the
     * chosen one after TAG_SOURCE.
     */
    public static final String SOURCE_ADAPTER = "adapter";
    public static final String SOURCE_CUSTOM = "custom";
    public static final String SOURCE_UNKNOWN = "unknown";
    public static final String TAG_SOURCE = "source:";
    public static final String HEADER_TAG_CAR_ID_LOCAL = "carIdLocal";
    /**
     * The colon forms are the line prefixes getCarHeaders writes, so a file carries, for example,
     * "carIdLocal:3".
     */
    public static final String HEADER_TAG_CAR_ID_LOCAL_COLUMNIZED = HEADER_TAG_CAR_ID_LOCAL
            + ":";
    public static final String HEADER_TAG_CAR_ID_SERVER = "carIdServer";
    public static final String HEADER_TAG_CAR_ID_SERVER_COLUMNIZED = HEADER_TAG_CAR_ID_SERVER
            + ":";
    /**
     * Header keys for the car catalogue ids; getCarHeaders writes them only when a Car object is
     * passed in.
     */
    public static final String HEADER_CAR_MAKE_ID = "car make id";
    public static final String HEADER_CAR_MODEL_ID = "car model id";
    public static final String HEADER_CAR_MODEL_YEAR_ID = "car model year id";
    public static final String HEADER_CAR_MODEL_CONFIGURATION_ID = "car model configuration id";
    public static final int MOCK_MESSAGE_ARG = 0;
    private static final String TAG = "Journal";
    /**
     * Intent action the service's receiver listens for; the extras of each such broadcast go to
     * appendWarningLine.
     */
    public static String BROADCAST_KEY_JOURNAL = "com.selletra.pro.journal";
    /**
     * Bundle key under which unbind returns the command list it removed, added to the reply only
     * when the name had an entry in the subscribers map.
     */
    public static String REMOVE_SUBSCRIBER = "remove_subscriber";
    /**
     * Static set shared by every instance and by the static helpers. onCreate and unbindAll clear
     * it, restore replaces it, and bind adds to it. Equality uses only name and isCombined, so two
     * entries with the same name and flag are one element whatever their command lists or
     * directories.
     */
    private static Set<SubscriberForRecording> subscribersForRecordings = new HashSet<>();
    /**
     * Background thread whose looper runs both IncomingThreadHandler and the broadcast receiver;
     * onDestroy quits it.
     */
    HandlerThread thread;
    /**
     * Set to true by RESTORE and back to false by save, so the subscriber set is written to disk
     * at most once for each RESTORE; volatile because it is read and written through separate
     * calls.
     */
    volatile boolean isRestored;
    /**
     * Open writer for each subscriber name; bind replaces an entry and closes the old writer,
     * while unbind and unbindAll close and remove them.
     */
    private Map<String, JournalWriter> writers = new HashMap<>();
    /**
     * Command list for each subscriber name; getJournalWriters scans it to choose which writers
     * receive an OBD response.
     */
    private Map<String, List<String>> subscribers = new HashMap<>();
    /**
     * Latest fix, set by NEW_LOCATION; APPEND_LINE logs it only while it is a different object
     * from previousLocation, which keeps the same fix from being written twice.
     */
    private Location currentLocation;
    /**
     * Fix that the next computed speed is measured against; appendGPSDate sets it to the fix it
     * just logged, which also blocks re-logging that fix.
     */
    private Location previousLocation;
    private Messenger journalMessenger;
    /**
     * Non-null while this service is registered with the tracker; initGps creates it, and it is
     * released when the last writer is removed by unbind or by unbindAll.
     */
    private GPSTracker gpsTracker;
    private BroadcastReceiver connectionReceiver;

    public static Set<SubscriberForRecording> getSubscribers() {
        // The copy is shallow: callers can iterate it while the handler changes the static set,
        // but the elements are the same objects.
        return new HashSet<>(subscribersForRecordings); //make a clone
    }

    /**
     * Removes every entry with this name, whatever its isCombined flag, using the iterator's
     * remove to avoid a ConcurrentModificationException; the writers and subscribers maps are left
     * untouched.
     */
    public static void removeSubscriber(String name) {
        Iterator<SubscriberForRecording> iterator = subscribersForRecordings.iterator();
        while (iterator.hasNext()) {
            SubscriberForRecording next = iterator.next();
            if (next.getName().equals(name)) {
                iterator.remove();
            }
        }
    }

    /**
     * Produces "<now millis>;gps;lat:lon:speed:fixTime:altitude:accuracy", the same field order
     * that the "gps:" header line in getHead declares; appendGPSDate appends one more
     * ":"-separated value.
     */
    public static String gpsToLog(Location location) {
        return System.currentTimeMillis() + ";gps;" + location.getLatitude() + ":" + location.getLongitude() + ":" + location.getSpeed() + ":" + location.getTime() + ":" + location.getAltitude() + ":" + location.getAccuracy();
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m. For example, two
     * fixes 0.001 degrees of latitude apart give 0.001 × π/180 ≈ 1.745e-5 rad, times 6371000 ≈ 111
     * m.
     */
    private static Double distance(Location locationOne, Location locationTwo) {
        final int R = 6371000;
        Double latDistance = toRad(locationTwo.getLatitude() - locationOne.getLatitude());
        Double lonDistance = toRad(locationTwo.getLongitude() - locationOne.getLongitude());
        // a is the squared half-chord between the points; c converts it to the central angle in
        // radians, which is then scaled by the radius.
        Double a = Math.sin(latDistance / 2.0) * Math.sin(latDistance / 2.0) + Math.sin(lonDistance / 2.0) * Math.sin(lonDistance / 2.0) * Math.cos(toRad(locationOne.getLatitude())) * Math.cos(toRad(locationTwo.getLatitude()));
        Double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
        return R * c;
    }

    /**
     * Degrees to radians, for example 180 gives π and 90 gives π/2.
     */
    private static double toRad(Double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * A null command list and a null isGPS leave out the "gps:" and "cmdDesc:" lines, and a null
     * raceType leaves out the race lines, so this form writes only the fixed fields.
     */
    public static String getHead(Context context, String name, FileType fileType, Car car, String source) {
        return getHead(context, null, name, null, fileType, null, car, source);
    }

    /**
     * Uses a null raceType, so no race lines are written even for SRS, and passes time through
     * (null means now).
     */
    public static String getHead(Context context, List<String> cmdList, String name, Boolean isGPS, FileType fileType, String time, Car car, String source) {
        return getHead(context, cmdList, name, isGPS, fileType, null, 0, 0, 0L, time, car, source);
    }

    /**
     * Race form: it passes a null time, so the header is stamped with the current milliseconds.
     */
    public static String getHead(Context context, List<String> cmdList, String name, Boolean isGPS, FileType fileType, String raceType, int fromValue, int toValue, long raceTime, Car car, String source) {
        return getHead(context, cmdList, name, isGPS, fileType, raceType, fromValue, toValue, raceTime, null, car, source);
    }

    /**
     * @param source for current file
     */
    public static String getHead(Context context, List<String> cmdList, String name, Boolean isGPS, FileType fileType, String raceType, int fromValue, int toValue, long raceTime, String time, Car car, String source) {
        // The block starts and ends with "*****", and each field is a "key:value" line in a fixed
        // order: meta-info header, file version, app version, car headers, time, type, name,
        // isElectroCar, source, then the optional lines below. A null time is replaced by
        // System.currentTimeMillis().
        StringBuilder sb = new StringBuilder();
        sb.append("*****\n")
                .append("meta-info header:" + fileType.getHeader() + "\n")
                .append("file version:" + fileType.getVersion() + "\n")
                .append("app version:" + getApplicationVersion(context) + "\n")
                .append(shouldAddCarHeaders(fileType) ? getCarHeaders(context, car) : "")
                .append("time:" + (time == null ? System.currentTimeMillis() : time) + "\n")
                .append("type:" + fileType.getType() + "\n")
                .append("name:" + name + "\n")
                .append("isElectroCar:" + CarUtils.isElectroCar() + "\n")
                .append(TAG_SOURCE).append(source).append("\n");

        // The race lines are written only for SRS files that were given a raceType.
        if (fileType.equals(Journal.FileType.SRS) && raceType != null) {
            sb.append("raceType:" + raceType + "\n")
                    .append("raceTime:" + raceTime + "\n")
                    .append("startValue:" + fromValue + "\n")
                    .append("targetValue:" + toValue + "\n");
        }
        // Declares the GPS columns in the order gpsToLog writes them; the speed column type is 0
        // when BaseContext reports metric units and 1 otherwise.
        if (isGPS != null) {
            sb.append("gps:" + isGPS + ";id=latitude,type=0;id=longitude,type=0;id=speed,type=" + (BaseContext.isMetric() ? 0 : 1) + ";id=time,type=0;id=altitude,type=0;id=accuracy,type=0\n");
        }
        // Writes one "cmdDesc:id=desc;UnitType=unit;Unit=0|1" line for each command that the
        // current-session storage returns for the given ids.
        if (cmdList != null) {
            List<IDynamicBaseCMD> listCmd = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdByList(cmdList);
            for (IDynamicBaseCMD cmd : listCmd) {
                sb.append("cmdDesc:" + cmd.getId() + "=" + cmd.getDesc() + ";" + "UnitType=" + cmd.getUnit() + ";" + "Unit=" + (BaseContext.isMetric() ? 0 : 1) + "\n");
            }
        }

        // Only in the full-economy variant, where ECONOMY's header is "economy". It writes
        // "economy:totalDistance=…;totalMAF=…;totalTime=…", reading each value from the default
        // shared preferences, which default to 0 when unset.
        if (FileType.ECONOMY.equals(fileType) && VariantsHelper.getCurrentVariant().isFullEconomy()) {

            sb.append(FileType.ECONOMY.getHeader() + ":" + "totalDistance" + "=" + PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalDistance", 0) + ";");
            sb.append("totalMAF" + "=" + PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalMAF", 0) + ";");
            sb.append("totalTime" + "=" + PreferenceManager.getDefaultSharedPreferences(context).getFloat("totalTime", 0) + "\n");

            // Writes the VirtualData bundle key followed by the MAF and SPEED keys, separated by
            // ";".
            sb.append(VirtualData.BUNDLE_KEY + ":" + VirtualData.MAF + ";" + VirtualData.SPEED + "\n");
        }


        sb.append("*****\n");

        return sb.toString();
    }

    /**
     * Returns true for every type, so getHead always includes the car header lines.
     */
    private static boolean shouldAddCarHeaders(FileType fileType) {
        return true;
    }

    /**
     * Without a car, only the default local id and a server id of 0 are written, for example
     * "carIdLocal:3\ncarIdServer:0\n". With a car, both ids come from the car, and the make,
     * model, year and engine ids are written before them.
     */
    public static String getCarHeaders(Context context, @Nullable Car car) {
        StringBuilder sb = new StringBuilder();
        long carIdLocal = CarUtils.getDefaultCarId(context);//default car id
        long carIdServer = 0;
        if (car != null) {//if happen to be available, car becomes preferable
            carIdLocal = car.getId();
            carIdServer = car.getRemoteId();
            sb.append(HEADER_CAR_MAKE_ID + ":" + car.getBrand().getId() + "\n");
            sb.append(HEADER_CAR_MODEL_ID + ":" + car.getModel().getId() + "\n");
            sb.append(HEADER_CAR_MODEL_YEAR_ID + ":" + car.getYear().getId() + "\n");
            sb.append(HEADER_CAR_MODEL_CONFIGURATION_ID + ":" + car.getEngine().getId() + "\n");
        }
        sb.append(HEADER_TAG_CAR_ID_LOCAL_COLUMNIZED + carIdLocal + "\n");
        sb.append(HEADER_TAG_CAR_ID_SERVER_COLUMNIZED + carIdServer + "\n");
        return sb.toString();
    }

    /**
     * Returns the manifest versionName, or "" after logging when the package lookup fails, in
     * which case the header line reads "app version:".
     */
    private static String getApplicationVersion(Context context) {
        String result = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(context, "", "getApplicationVersion, NameNotFoundException: " + context.getPackageName(), e);
        }
        return result;
    }

    /**
     * The probe's WAY directory and null command list don't matter, because equals compares only
     * name and isCombined; an empty set returns false without building the probe.
     */
    public static boolean isSubscribeForRecording(String name, boolean combinedLog) {

        if (subscribersForRecordings.isEmpty()) {
            return false;
        } else {
            SubscriberForRecording subscriberForRecording = new SubscriberForRecording(null,
                    FileType.WAY.getBaseDir(), name, combinedLog);
            return subscribersForRecordings.contains(subscriberForRecording);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new instance starts unrestored with an empty shared set, so save writes nothing until
        // a RESTORE message arrives, and nothing from an earlier instance is recorded before then.
        isRestored = false;
        subscribersForRecordings.clear();
        // THREAD_PRIORITY_BACKGROUND is the standard Android background thread priority.
        thread = new HandlerThread("JournalServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread has to be started before getLooper(), which waits until the new thread has
        // prepared its looper; the message handler and the receiver are both bound to that looper.
        thread.start();
        IncomingThreadHandler mServiceHandler = new IncomingThreadHandler(thread.getLooper(), this);
        // init the messenger
        journalMessenger = new Messenger(mServiceHandler);
        // Must follow thread.start(), because the receiver's Handler is built on
        // thread.getLooper().
        createAndRegisterReceiver();
    }

    /**
     * Registers the receiver that appends warning lines to the warning logs.
     */
    protected void createAndRegisterReceiver() {

        // Only broadcasts with the BROADCAST_KEY_JOURNAL action reach the receiver.
        IntentFilter intentFilter = new IntentFilter(BROADCAST_KEY_JOURNAL);
        connectionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                appendWarningLine(intent.getExtras());
            }
        };
        // Passing a Handler on the journal thread makes onReceive run on the same thread as the
        // messages, in order with them.
        registerReceiver(connectionReceiver, intentFilter, null, new Handler(thread.getLooper()));

    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; the exception is only
        // printed so that super.onDestroy and thread.quit still run.
        try {
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        // Quitting the looper drops any messages still queued, so writes still waiting in the
        // queue are not carried out.
        thread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return journalMessenger.getBinder();
    }

    /**
     * The subscriber is added to the static set even when messengerCMD is null. A writer is
     * created, and the reply with what=1 is sent, only when there is a messenger. A second bind
     * under the same name closes and replaces the earlier writer in the map.
     */
    private void bind(SubscriberForRecording subscriberForRecording, Messenger messengerCMD) {
        try {
            // The list object is shared with the SubscriberForRecording and placed, as is, into
            // the Subscriber and the bundle sent back.
            ArrayList<String> pidList = subscriberForRecording.getList();
            subscribersForRecordings.add(subscriberForRecording);
            Subscriber subscriber = new Subscriber(subscriberForRecording.getName(), pidList);
            // GPS columns are enabled when the preference is missing, because the default here is
            // true.
            boolean isGps = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getBoolean(
                            this.getResources().getString(R.string.enable_gps_rec_key),
                            true);
            // Called even when no messenger is given; initGps registers with the tracker only
            // once, while gpsTracker is null.
            initGps();
            Logger.debug(this, TAG, "bind msg " + (messengerCMD == null ? "null" : messengerCMD + ":" + messengerCMD + " subscriber " + subscriber));
            if (messengerCMD != null) {
                JournalWriter journalWriter;
                // Maps the subscriber's directory string back to a FileType; an unrecognized
                // directory gives UNKNOWN.
                FileType fileType = FileType.getEnumByDir(subscriberForRecording.getType());
                if (fileType == FileType.ECONOMY && VariantsHelper.getCurrentVariant().isLiteEconomy()) {
                    journalWriter = new LiteEconomyWriter(this, subscriber.getName(), Journal
                            .SOURCE_ADAPTER);
                } else {
                    journalWriter = JournalWriter.getJournalWriter(this, subscriber.getName(),
                            fileType, pidList, isGps, CarUtils.getCurrentCar(), Journal.SOURCE_ADAPTER);
                }
                // Map.put returns the writer previously stored under the name, which is closed
                // unless it is the same object.
                JournalWriter previousWriter = writers.put(subscriber.getName(), journalWriter);
                if (previousWriter != null && previousWriter != journalWriter) {
                    previousWriter.closeStreams(getApplicationContext(), true);
                }
                // Registers the command list used for routing; without this entry appendLine would
                // send no responses to the new writer.
                subscribers.put(subscriber.getName(), subscriber.getCmds());
                Log.v(Journal.class.getName(), "bind " + subscriberForRecording + ":" + messengerCMD);

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("strListCommands", pidList);
                bundle.putString("description", subscriberForRecording.getName());
                // Sends what=BIND_LISTENER back to the scheduler, with the bound command list and the
                // subscriber name.
                MessengerIO.sendMsg(this, messengerCMD, journalMessenger, CmdScheduler.BIND_LISTENER, bundle);
            }
        } catch (Exception e) {
            // The subscriber was already added to the static set before any step that can throw,
            // so it stays there even when writer creation fails.
            Logger.error(this, TAG, "Bind error: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the Bundle in msg.obj: "fileType" is a serialized FileType and defaults to WAY when
     * absent, "strListCommands" is the command list, "strNameCommands" the name and "isCombine"
     * the combined flag.
     */
    private synchronized void bind(Message msg, Messenger messengerCMD) {
        Bundle bundle = (Bundle) msg.obj;

        FileType fileType = (FileType) bundle.get("fileType");
        if (fileType == null) {
            fileType = FileType.WAY;
        }
        SubscriberForRecording subscriberForRecording = new SubscriberForRecording(bundle.getStringArrayList("strListCommands"), fileType.baseDir, bundle.getString("strNameCommands"), bundle.getBoolean("isCombine"));
        bind(subscriberForRecording, messengerCMD);
    }

    /**
     * Removes the subscriber from the static set, the routing map and the writer map, closes its
     * writer and, once no writer is left, detaches from the GPS tracker before replying to the
     * scheduler.
     */
    private synchronized void unbind(Message msg, Messenger messengerCMD) {
        Bundle bundle = (Bundle) msg.obj;
        FileType fileType = (FileType) bundle.get("fileType");
        if (fileType == null) {
            fileType = FileType.WAY;
        }
        // The probe only needs the name and the combined flag, because that is all equals
        // compares.
        subscribersForRecordings.remove(
                new SubscriberForRecording(null, fileType.baseDir, bundle.getString("strNameCommands"), bundle.getBoolean("isCombine")));

        List<String> result = subscribers.remove(bundle.getString("strNameCommands"));

        try {
            // If closeStreams throws IOException, control goes to the catch, so the map removal
            // and GPS release below are skipped in that call.
            if (writers.containsKey(bundle.getString("strNameCommands"))) {
                writers.get(bundle.getString("strNameCommands")).closeStreams(getApplicationContext(), true);
            }
            writers.remove(bundle.getString("strNameCommands"));
            // Releasing the tracker here means the next bind's initGps call creates a fresh one.
            if (writers.size() < 1 && gpsTracker != null) {
                gpsTracker.removeCause(journalMessenger);
                gpsTracker = null;
            }
        } catch (IOException e) {
            Logger.warning(this, TAG, "IncomingThreadHandler IOException while closing streams in JournalWriter. Method closeStreams()");
        }
        // The reply gets REMOVE_SUBSCRIBER only when a command list was registered under this
        // name.
        if (result != null) {

            bundle.putStringArrayList(REMOVE_SUBSCRIBER, new ArrayList<>(result));
        }

        // Replies with what=UNBIND_LISTENER and the same bundle that came in, now possibly carrying
        // REMOVE_SUBSCRIBER.
        MessengerIO.sendMsg(this, messengerCMD, journalMessenger, CmdScheduler.UNBIND_LISTENER, msg.obj);
    }

    /**
     * Java-serializes the whole static set to the "subscribers" file in the app's private "data"
     * directory, overwriting the earlier file; restore reads it back on the next RESTORE.
     */
    private void save() {
        // Clearing the flag first means that a later unbindAll without a new RESTORE leaves the
        // file as it is.
        if (isRestored) {
            isRestored = false;
            File currentSubscribersFile = new File(getDir("data", MODE_PRIVATE), "subscribers");
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(currentSubscribersFile));
                Log.v(Journal.class.getName(), "save " + subscribersForRecordings);
                oos.writeObject(subscribersForRecordings);
            } catch (IOException e) {
                Log.e(Journal.class.getName(), "WTF");
                e.printStackTrace();
            } finally {
                // flush and close are each tried on their own, so a failing flush still lets the
                // stream be closed.
                if (oos != null) {
                    try {
                        oos.flush();
                    } catch (Exception e) {
                        Log.e(Journal.class.getName(), "WTF");
                        e.printStackTrace();
                    }
                    try {
                        oos.close();
                    } catch (Exception e) {
                        Log.e(Journal.class.getName(), "WTF");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the file is absent, and leaves the current set as it is when reading
     * fails.
     */
    private void restore() {
        File currentSubscribersFile = new File(getDir("data", MODE_PRIVATE), "subscribers");
        if (currentSubscribersFile.exists()) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(currentSubscribersFile));
                // Replaces the static set with the deserialized one instead of merging them, so
                // entries added before RESTORE are dropped whenever the file is read.
                subscribersForRecordings = (Set<SubscriberForRecording>) ois.readObject();
                Log.v(Journal.class.getName(), "restore " + subscribersForRecordings);
                // The event is posted only after a successful read.
                RxBus.INSTANCE.sendEventAsync("SUBSCRIBERS_FOR_RECORDING_DONE");
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * save runs first so the set is on disk before it is cleared at the end. An exception from any
     * writer's close skips the remaining closes and every clearing step below.
     */
    private synchronized void unbindAll(Message msg) {

        try {
            save();
            Iterator<String> subscribersNames = writers.keySet().iterator();
            while (subscribersNames.hasNext()) {
                String name = subscribersNames.next();
                // The "economy" writer is closed with the economy file name from
                // SupportFuelEconomy; every other writer gets "".
                writers.get(name).closeStreams(getApplicationContext(), true, (name.equals("economy") ? SupportFuelEconomy.getEconomyNameFile(this) : ""));
            }
            writers.clear();
            if (gpsTracker != null) {
                gpsTracker.removeCause(journalMessenger);
                gpsTracker = null;
            }
            subscribers.clear();
            subscribersForRecordings.clear();
        } catch (Exception e) {
            Logger.warning(this, TAG, "IncomingThreadHandler IOException while closing streams in JournalWriter. Method closeStreams()");
        }

    }

    /**
     * Replaces the fix's speed with one computed from the previous fix: distance in metres divided
     * by the time gap in seconds. For example, 111 m over 10000 ms gives 11.1 m/s. The reported
     * speed is appended as the last field. The first fix keeps its own speed and gets 0 as that
     * extra value.
     */
    private void appendGPSDate(Location location) {
        float prevSpeed = 0;
        if (previousLocation != null) {
            // Fix times are in milliseconds, so dividing by 1000 gives seconds.
            Double timeBetweenMeasures = new Long(location.getTime() - previousLocation.getTime()).doubleValue() / 1000;
            float speed = 0;
            // Two fixes with the same timestamp would divide by zero, so their computed speed
            // stays 0.
            if (timeBetweenMeasures != 0) {
                Double distance = distance(location, previousLocation);
                speed = (float) (distance / timeBetweenMeasures);
            }
            // keep the reported speed for the log, store the computed one in the location
            prevSpeed = location.getSpeed();
            location.setSpeed(speed);
        }
        // Every open writer except a LiteEconomyWriter gets the GPS line, whatever its command
        // list.
        Iterator<JournalWriter> writerIterator = writers.values().iterator();
        while (writerIterator.hasNext()) {
            JournalWriter writer = writerIterator.next();
            // Lite economy files hold no GPS lines.
            if (writer instanceof LiteEconomyWriter) {
                continue;
            }
            try {
                // Line format: gpsToLog's fields, with the computed speed in the speed column,
                // followed by ":" and the reported speed.
                writer.appendLog(gpsToLog(location) + ":" + prevSpeed);
            } catch (IOException e) {
                Logger.error(this, TAG, "IncomingThreadHandler IOException while appending log in JournalWriter. Method appendLog()");
            }
        }
        // Storing the logged fix makes currentLocation and previousLocation the same object, so
        // APPEND_LINE won't log it again until NEW_LOCATION brings a new fix.
        previousLocation = location;
    }

    /**
     * Writes "test <value>" to the writer of every subscriber whose directory is the WARNINGS one,
     * looking each writer up by subscriber name.
     */
    private void appendWarningLine(Bundle bundle) {
        // A missing "response" extra gives 0.0.
        Double value = bundle.getDouble("response", 0);

        Iterator<SubscriberForRecording> iterator = subscribersForRecordings.iterator();
        while (iterator.hasNext()) {
            SubscriberForRecording subscriber = iterator.next();

            if (FileType.WARNINGS.getBaseDir().equals(subscriber.getType())) {
                JournalWriter writer = writers.get(subscriber.getName());

                try {
                    writer.appendLog("test " + value);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Only responses with a numeric result are written; others are dropped.
     */
    private void appendLine(OBDResponse obdResponse) {

        List<JournalWriter> journalWriters = getJournalWriters(obdResponse.getCmd());
        // Each writer is handled inside its own try, so an exception from one writer does not stop
        // the others from getting the line.
        if (obdResponse.isNumericReady()) {
            Iterator<JournalWriter> writerIterator = journalWriters.iterator();
            while (writerIterator.hasNext()) {
                try {
                    JournalWriter writer = writerIterator.next();
                    // A lite economy writer gets no line; its update() is called instead. Other
                    // economy writers receive only the "0#08" command, and every other writer
                    // receives each response routed to it.
                    if (writer.isEconomy() && writer instanceof LiteEconomyWriter) {
                        ((LiteEconomyWriter) writer).update();
                        continue;
                    } else if (writer.isEconomy() && !"0#08".equals(obdResponse.getCmd())) {
                        continue;
                    }
                    // Line format is "<now millis>;<cmd>;<numeric result>", followed by
                    // ";<logger>" when the response's additionalInfo has a "logger" string.
                    writer.appendLog(System.currentTimeMillis()
                            + ";"
                            + obdResponse.getCmd()
                            + ";" + obdResponse.getNumericResult()
                            + (obdResponse.additionalInfo != null && obdResponse.additionalInfo
                            .getString("logger") != null ? ";"
                            + obdResponse.additionalInfo.getString("logger") : ""));
                } catch (Exception e) {
                    Logger.error(this, TAG, "IncomingThreadHandler " + e.getMessage(), e);
                }
            }

        }
    }

    /**
     * Scans every subscriber's command list; a name whose list contains cmd adds that name's
     * writer, so a writer can receive the same response at most once.
     */
    private synchronized List<JournalWriter> getJournalWriters(String cmd) {

        List<JournalWriter> journalWriters = new ArrayList<JournalWriter>();

        Iterator<String> names = subscribers.keySet().iterator();
        while (names.hasNext()) {
            String name = names.next();
            List<String> commands = subscribers.get(name);
            // A subscriber with a null command list never matches.
            if (commands != null && commands.contains(cmd)) {
                journalWriters.add(writers.get(name));
            }
        }
        return journalWriters;
    }

    /**
     * Writes logs.getText() through a new JournalWriter, with a header when isAdded is true. It
     * then may remove an older file, closes the writer and may send the result. It returns the
     * written file, or null when the writer could not be built or closing failed.
     */
    @Nullable
    public static File writeText(Context context, TextLog logs, boolean isAdded, boolean isSend) {
        JournalWriter jw = null;

        try {
            // A failure here is only logged; if the constructor failed, jw stays null and the
            // method returns null.
            jw = new JournalWriter(context, logs.getName(), logs.getFileName(), logs.getNewFileName(), logs.getFileType(), null, isAdded, false, logs.getCar(), logs.getFileSource());

            jw.writeText(context, logs.getText());
        } catch (Exception e) {
            Logger.error(context, TAG, "Error while logging", e);
        }

        if (jw != null) {
            try {
                String fileName = null;
                // The removal step runs only when an existing file name was given; the
                // five-argument TextLog leaves it null.
                if ((fileName = logs.getFileName()) != null) {
                    // Keeps what follows the character after the first '_' and drops ".csv". For
                    // example, "ab_c42.csv" has '_' at index 2, so the substring from index 4 is
                    // "42.csv", which becomes "42".
                    if (fileName.indexOf('_') >= 0) {
                        fileName = fileName.substring(fileName.indexOf('_') + 2).replace(".csv", "");
                    }


                    // The derived name is removed through the writer only when a new name is given
                    // and differs from it.
                    if (fileName != null && logs != null && logs.getNewFileName() != null && fileName.compareTo(logs.getNewFileName()) != 0) {
                        jw.removeFile(context, fileName);
                    }
                }
            } catch (IOException e) {
                Logger.error(context, TAG, "Error removing: " + logs.getFileName(), e);
            }
            try {
                // The streams are closed before sending, so the file that is sent and returned is
                // complete.
                jw.closeStreams(context.getApplicationContext(), false);

                if (isSend) {
                    SupportSendHTTPMess.sendFile(jw.getCurrentFile(), context, TAG);
                }

                return jw.getCurrentFile();
            } catch (IOException e) {
                Logger.warning(context, TAG, "IncomingThreadHandler IOException while closing streams in JournalWriter. Method closeStreams()");
            }
        }
        return null;
    }

    public static void startConnection() {
    }

    public static void stopConnection() {
    }

    /**
     * Registers at most one tracker, and only while the GPS preference is on or unset.
     */
    private void initGps() {

        if (PreferenceManager.getDefaultSharedPreferences(Journal.this).getBoolean(Journal.this.getResources().getString(R.string.enable_gps_rec_key), true) && gpsTracker == null) {
            gpsTracker = GPSTracker.getInstance(Journal.this);
            // Seeds both locations with the same object, so no GPS line is logged until a
            // NEW_LOCATION message brings a different fix.
            currentLocation = gpsTracker.getLocation(false);
            previousLocation = currentLocation;
            gpsTracker.addMessenger(journalMessenger);
        }
    }

    /**
     * Returns the source recorded for a journal file, using the header only for files that can
     * contain a "source:" line.
     */
    public static String getFileSource(String absolutePath, int fileVersion, FileType fileType) {
        // Before version 6, MAINTENANCE and FUELING files count as custom and all others as
        // adapter; for example, a version 5 FUELING file gives "custom".
        if (fileVersion < V_6_SOURCE_ADDED) {
            return (FileType.MAINTENANCE.equals(fileType) || FileType.FUELING.equals(fileType)) ?
                    SOURCE_CUSTOM : SOURCE_ADAPTER;
        } else {
            // From version 6, the value after "source:" is read from the file header and
            // normalized.
            return getFileSource(FileManager.getHeaderValueByTag(absolutePath, TAG_SOURCE));
        }
    }

    /**
     * Maps the text to one of the three constants; null or any other text gives SOURCE_UNKNOWN.
     */
    public static String getFileSource(@Nullable String source) {
        if (source != null) {
            if (SOURCE_ADAPTER.equals(source)) {
                return SOURCE_ADAPTER;
            } else if (SOURCE_CUSTOM.equals(source)) {
                return SOURCE_CUSTOM;
            }
        }
        return SOURCE_UNKNOWN;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FileSource {
    }

    /**
     * Static so that it holds no implicit reference to the service; the service is reached through
     * a WeakReference, and once it is collected, messages go to the default Handler handling.
     */
    private static class IncomingThreadHandler extends Handler {

        /**
         * Replaced by the constructor, so the empty reference is only the starting value.
         */
        WeakReference<Journal> journalWeakReference = new WeakReference<>(null);
        /**
         * Messenger from CMD Scheduler, remembered on restore.
         */
        private WeakReference<Messenger> cmdSchedulerMessenger = new WeakReference<>(null);


        /**
         * The looper decides the thread that handleMessage runs on; Journal passes the
         * HandlerThread's looper.
         */
        IncomingThreadHandler(Looper looper, Journal journal) {
            super(looper);
            journalWeakReference = new WeakReference<>(journal);
        }


        @Override
        public void handleMessage(Message msg) {
            Journal journal = journalWeakReference.get();
            if (journal == null) {
                super.handleMessage(msg);
                return;
            }
            // msg.what must match an Instruction id; Instruction.getEnum returns null otherwise,
            // and a switch on a null enum throws NullPointerException.
            switch (Instruction.getEnum(msg.what)) {
                case BIND:
                    // Recording variants only. The scheduler messenger remembered at RESTORE is
                    // preferred, and msg.replyTo is used when none is held.
                    if (VariantsHelper.getCurrentVariant().isHaveRecords()) {
                        Messenger cmdMessenger = cmdSchedulerMessenger.get();
                        if (cmdMessenger == null) {
                            cmdMessenger = msg.replyTo;
                        }
                        journal.bind(msg, cmdMessenger);
                        break;
                    }
                    break;

                case RESTORE:
                    // Remembers the sender as the scheduler messenger for later BIND and UNBIND
                    // replies, and marks the service restored so the next unbindAll saves the set.
                    cmdSchedulerMessenger = new WeakReference<>(msg.replyTo);
                    journal.isRestored = true;
                    // In connection mode GPS_MODE, nothing is restored or bound, and
                    // super.handleMessage is skipped.
                    if (ConnectionContext.GPS_MODE.equals(ConnectionContext.getConnectionContext().getMode())) {
                        return;
                    } else {
                        if (VariantsHelper.getCurrentVariant().isHaveRecords()) {
                            journal.restore();
                        }
                        if (subscribersForRecordings == null) {
                            subscribersForRecordings = new HashSet<>();
                        }

                        // Saved "economy" and "Warning" entries are dropped and rebuilt below.
                        // HashSet.add keeps an existing equal element, and a saved entry with a
                        // different combined flag would otherwise sit beside the new one.
                        SubscriberForRecording economyHolder = null;
                        SubscriberForRecording warningHolder = null;

                        Iterator<SubscriberForRecording> iterator = subscribersForRecordings.iterator();
                        while (iterator.hasNext()) {
                            SubscriberForRecording holder = iterator.next();
                            if ("economy".equals(holder.getName())) {
                                economyHolder = holder;
                                continue;
                            }
                            if ("Warning".equals(holder.getName())) {
                                warningHolder = holder;
                                continue;
                            }
                        }
                        if (economyHolder != null) {
                            subscribersForRecordings.remove(economyHolder);
                        }
                        if (warningHolder != null) {
                            subscribersForRecordings.remove(warningHolder);
                        }

                        // The Warning subscriber has an empty command list, so getJournalWriters
                        // never routes OBD responses to it; its lines come only through
                        // appendWarningLine.
                        if (USDStorage.getInstance().isSave()) {
                            subscribersForRecordings.add(new SubscriberForRecording(new ArrayList<String>(), FileType.WARNINGS.getBaseDir(), "Warning", true, true));
                        }

                        if (Economy.getInstance().isSupported()) {
                            subscribersForRecordings.add(new SubscriberForRecording(Economy.getInstance().list(null), FileType.ECONOMY.getBaseDir(), "economy", true, true));
                        }

                        // bind re-adds each element to the set being iterated; because the element
                        // is already present, the set does not change structure and the iteration
                        // continues.
                        Iterator<SubscriberForRecording> subscriberForRecordingIterator = subscribersForRecordings.iterator();
                        boolean bind = false;

                        while (subscriberForRecordingIterator.hasNext()) {

                            SubscriberForRecording subscriberForRecording = subscriberForRecordingIterator.next();
                            Messenger cmdMessenger = cmdSchedulerMessenger.get();
                            if (cmdMessenger == null) {
                                cmdMessenger = msg.replyTo;
                            }
                            journal.bind(subscriberForRecording, cmdMessenger);
                            // Fills the routing map even when no messenger is known, which is the
                            // case where bind skips writer creation and routing.
                            journal.subscribers.put(subscriberForRecording.getName(), subscriberForRecording.getList());
                            bind = true;

                        }
                        // bind has already called initGps; this repeat does nothing once a tracker
                        // exists.
                        if (bind) {
                            journal.initGps();
                        }

                    }
                    break;
                case UNBIND:
                    // Uses only the messenger remembered at RESTORE, not msg.replyTo, as the reply
                    // target.
                    journal.unbind(msg, cmdSchedulerMessenger.get());
                    break;
                case UNBIND_ALL:
                    journal.unbindAll(msg);
                    break;

                // Performs the same unbindAll as UNBIND_ALL; nothing in this case stops the
                // service.
                case STOP_SELF:
                    journal.unbindAll(msg);
                    break;

                // The OBDResponse travels as a Serializable in the message data under
                // "OBDResponse". After it is logged, at most one GPS line for a new fix is added,
                // only while the GPS provider and the recording preference are both on.
                case APPEND_LINE:
                    journal.appendLine((OBDResponse) (msg.getData().getSerializable("OBDResponse")));
                    final LocationManager manager = (LocationManager) journal.getSystemService(Context.LOCATION_SERVICE);
                    boolean isGPSEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGPSEnable && journal.currentLocation != null && journal.currentLocation != journal.previousLocation &&
                            PreferenceManager.getDefaultSharedPreferences(journal).getBoolean(journal.getResources().getString(R.string.enable_gps_rec_key), true)) {
                        journal.appendGPSDate(journal.currentLocation);
                    }

                    break;

                case WRITE_TEXT:
                    writeText(journal, (TextLog) msg.obj, msg.arg1 != DONT_ADD_HEADER, msg.arg2 == SENT_TO_SERVER);
                    break;
                // Shifts the current fix into previousLocation so appendGPSDate measures speed
                // against it; the new fix then differs from previous, which allows the next
                // APPEND_LINE to log it.
                case NEW_LOCATION:
                    journal.previousLocation = journal.currentLocation;
                    journal.currentLocation = (Location) msg.obj;

                    break;
            }
            // Runs after every case that breaks, including a BIND ignored because the variant has
            // no records; the GPS_MODE return skips it.
            super.handleMessage(msg);
        }
    }


    /**
     * Each id is the Message.what value a client sends to the journal Messenger.
     */
    public enum Instruction {
        BIND(101),
        RESTORE(105),
        UNBIND(102),
        UNBIND_ALL(103),
        NEW_LOCATION(23),
        APPEND_LINE(10),
        WRITE_TEXT(104),
        STOP_SELF(11);

        private final int id;

        Instruction(int id) {
            this.id = id;
        }

        /**
         * Linear scan of the constants; an id with no constant gives null.
         */
        public static Instruction getEnum(int id) {
            for (Instruction instruction : values()) {
                if (instruction.getValue() == (id)) {
                    return instruction;
                }
            }
            return null;
        }

        public int getValue() {
            return id;
        }

    }


    /**
     * Pairs a subscriber name with its command list while bind builds the writer and fills the
     * routing map.
     */
    private class Subscriber {
        private String name;
        private List<String> cmds;

        Subscriber(String name, List<String> cmds) {
            this.name = name;
            this.cmds = cmds;
        }

        @Override
        public String toString() {
            return "Subscriber{" +
                    "name='" + name + '\'' +
                    ", cmds=" + cmds +
                    '}';
        }

        public String getName() {
            return name;
        }

        public List<String> getCmds() {
            return cmds;
        }
    }

    /**
     * Serializable so that save and restore can write the whole set with Java serialization. type
     * holds a FileType base directory such as "way", "eco" or "wr", which FileType.getEnumByDir
     * maps back.
     */
    public static class SubscriberForRecording implements Serializable {

        /**
         * Public and not part of equals or hashCode; both constructors in use set it to true.
         */
        public boolean isEnable = true;
        private String name;
        private boolean isCombined;
        private ArrayList<String> list;
        private String type;

        public SubscriberForRecording(ArrayList<String> cmds, String type, @NonNull String name, boolean isCombined) {
            this(cmds, type, name, isCombined, true);
        }

        /**
         * The dir argument is stored as type and read back through getType.
         */
        public SubscriberForRecording(ArrayList<String> cmds, String dir, @NonNull String name, boolean isCombined, boolean isEnable) {

            this.name = name;
            this.isCombined = isCombined;
            this.isEnable = isEnable;
            this.type = dir;
            this.list = cmds;
        }

        public ArrayList<String> getList() {
            return list;
        }

        @Override
        public String toString() {
            return name + " " + isCombined + ":" + list;
        }

        public boolean isCombined() {
            return isCombined;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SubscriberForRecording that = (SubscriberForRecording) o;

            // Only the combined flag and the name decide equality, so entries that differ in list,
            // directory or isEnable are equal.
            if (isCombined != that.isCombined) return false;
            return name.equals(that.name);

        }

        @Override
        public int hashCode() {
            // A null name is overwritten in the field itself with "" before hashing, so later
            // equals calls see the empty string. For example, name "economy" with combined true
            // hashes to "economy".hashCode() × 31 + 1.
            if (name == null) {
                name = "";
            }
            int result = name.hashCode();
            result = 31 * result + (isCombined ? 1 : 0);
            return result;
        }
    }

    /**
     * Each constant holds the numeric type written after "type:", the file version, the text
     * written after "meta-info header:", the base directory, the extension, the activity and
     * detail fragments that display the file, and title and color resources.
     */
    public enum FileType {
        WAY(1, V_6_SOURCE_ADDED, "travel file", "way", ".csv", OBDDataHistoryFragmentActivity.class, new Class[]{OBDDataHistoryGeneralInfoFragment.class, OBDDataHistoryGraphFragment.class, OBDDataHistoryFragmentMap.class}, R.string.current_data, R.color.blue),
        /**
         * ECONOMY's type and header depend on the app variant when the enum class is initialized:
         * 9 and "economy" for full economy, 11 and "economy-lite" otherwise. A later variant
         * change does not alter them.
         */
        ECONOMY(VariantsHelper.getCurrentVariant().isFullEconomy() ? 9 : 11, V_6_SOURCE_ADDED, VariantsHelper.getCurrentVariant().isFullEconomy() ? "economy" : "economy-lite", "eco", ".csv", OBDDataHistoryFragmentActivity.class, new Class[]{OBDDataHistoryEcoGeneralInfoFragment.class, OBDDataHistoryGraphFragment.class, OBDDataHistoryFragmentMap.class}, R.string.economy, R.color.green_cd_2),

        GI(6, V_6_SOURCE_ADDED, "General Info", "gi", ".txt", GeneralInfoActivity.class, null, R.string.general_information, R.color.gray),
        TCODES(5, V_6_SOURCE_ADDED, "Error Codes", "tc", ".txt", TroubleCodesActivity.class, null, R.string.diagnostic_trouble_codes, R.color.red_color),
        CONSOL(7, V_6_SOURCE_ADDED, "Consol", "co", ".txt", SimpleFileReader.class, null, R.string.cmd_console, R.color.white_cd),
        SWITCHER(8, V_6_SOURCE_ADDED, "SWITCHER", "SW", ".txt", SimpleFileReader.class, null, R.string.tab_info, R.color.white_cd),
        FUELING(3, V_6_SOURCE_ADDED, "Fueling", "fl", ".txt", FuelingRecord.class, null, R.string.fueling, R.color.yellow),
        MAINTENANCE(2, V_6_SOURCE_ADDED, "Maintenance", "mt", ".txt", MaintenanceRecord.class, null, R.string.maintenance, R.color.orange_cd),
        SETTINGS(102, V_6_SOURCE_ADDED, "", "", ".txt", SettingsActivity.class, null, R.string.tab_info),
        ADS(103, V_6_SOURCE_ADDED, "", "", ".txt", SettingsActivity.class, null, R.string.tab_info),
        GOOGLE_SEARCH(104, V_6_SOURCE_ADDED, "", "", ".txt", WebViewPortalMap.class, null, R.string.tab_info),
        HOME(105, V_6_SOURCE_ADDED, "", "", ".txt", SplashActivity.class, null, R.string.tab_info),
        HISTORY(106, V_6_SOURCE_ADDED, "", "", ".txt", HistoryGroupActivity.class, null, R.string.tab_info),
        /**
         * SRS shares WAY's header and directory, so getEnumByDir("way") and
         * getEnumByHeader("travel file") both give WAY, the earlier constant; SRS can only be
         * found by its type number 10.
         */
        SRS(10, V_6_SOURCE_ADDED, "travel file", "way", ".csv", OBDDataHistoryFragmentActivity.class, new Class[]{OBDDataHistorySRSGeneralInfoFragment.class, OBDDataHistoryGraphFragment.class, OBDDataHistoryFragmentMap.class}, R.string.title_activity_acceleration),
        SIMPLE_READ(-1, V_6_SOURCE_ADDED, "", "sr", ".txt", SimpleFileReader.class, null, R.string.tab_info),
        CUST_ECONOMY(12, V_6_SOURCE_ADDED, "Custom Economy", "ce", ".csv", CustomEconomyActivity.class, null, R.string.custom_economy),
        WARNINGS(13, V_6_SOURCE_ADDED, "Warning", "wr", ".txt", SimpleFileReader.class, null, R.string.warnings),
        UNKNOWN(101, V_6_SOURCE_ADDED, "", "", ".txt", SimpleFileReader.class, null, R.string.tab_info, R.color.white_cd),
        RATE(107, V_6_SOURCE_ADDED, "", "", ".txt", SettingsActivity.class, null, R.string.tab_info);

        public static String BUNDLE_KEY = "FileType";
        public int type;
        private String baseDir;
        private String fileExtension;
        private String header;
        private Class[] detFragment;
        private Class activity;
        @ColorRes
        private int color;
        private int version;
        @StringRes int strID;

        public String getFileExtension() {
            return fileExtension;
        }

        public Class[] getDetFragment() {
            return detFragment;
        }

        public Class getActivity() {
            return activity;
        }

        @ColorRes
        public int getColor() {
            return color;
        }

        @StringRes
        public int getStrID(){
            return strID;
        }

        /**
         * The nine-argument form sets every field; the eight-argument form below passes
         * R.color.white_cd as the color.
         */
        FileType(int type, int version, String header, String baseDir, String fileExtension, @StringRes Class activity, Class[] detFragment, int strID, int color) {
            this.type = type;
            this.strID = strID;
            this.version = version;
            this.header = header;
            this.baseDir = baseDir;
            this.fileExtension = fileExtension;
            this.detFragment = detFragment;
            this.activity = activity;
            this.color = color;
        }

        FileType(int type, int version, String header, String baseDir, String fileExtension, @StringRes Class activity, @ColorRes Class[] detFragment, int strID) {
            this(type, version, header, baseDir, fileExtension, activity, detFragment, strID, R.color.white_cd);
        }

        /**
         * Matches on the numeric type, for example 12 gives CUST_ECONOMY; no match gives UNKNOWN.
         */
        public static FileType getEnum(int id) {
            for (FileType type : values()) {
                if (type.getType() == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        /**
         * Trims surrounding spaces before comparing, so " eco " gives ECONOMY. A null dir gives
         * null, which callers such as bind then carry as the FileType.
         */
        public static FileType getEnumByDir(String dir) {
            if (dir == null) {
                return null;
            }
            for (FileType type : values()) {
                if (dir.trim().equals(type.getBaseDir())) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        /**
         * Unlike getEnumByDir, this form does not trim, and a null argument matches nothing and
         * gives UNKNOWN instead of null.
         */
        public static FileType getEnum(String string) {
            for (FileType fileType : values()) {
                if (fileType.getBaseDir().equals(string)) {
                    return fileType;
                }
            }
            return UNKNOWN;
        }

        /**
         * Matches the exact header text, for example "Maintenance" gives MAINTENANCE; no match
         * gives UNKNOWN.
         */
        public static FileType getEnumByHeader(String header) {
            for (FileType type : values()) {
                if (type.getHeader().equals(header)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public int getType() {
            return type;
        }

        public int getVersion() {
            return version;
        }

        public String getHeader() {
            return header;
        }

        public String getBaseDir() {
            return baseDir;
        }
    }

    /**
     * Value holder that a WRITE_TEXT message carries in msg.obj, and that writeText unpacks into a
     * JournalWriter's constructor and text.
     */
    public static class TextLog {

        private String name;
        private String text;
        private String fileName;
        private String newFileName;
        private FileType fileType;
        private Car car;
        private String source;

        /**
         * a public constructor of TextLog class with five arguments
         *
         * @param name     - name of log file
         * @param logText  - text to be logged
         * @param fileType - the type of file to be logged
         * @param car      is current car
         * @param source   is file source
         */
        public TextLog(String name, String logText, FileType fileType, Car car, String source) {
            // Both file names are left null, so writeText skips the rename and remove step for
            // logs built this way.
            this(name, logText, null, null, fileType, car, source);
        }

        /**
         * a public constructor of TextLog class
         *
         * @param name        - name of log file
         * @param logText     -  text to be logged
         * @param fileName    - the name of the existing file
         * @param newFileName - the new name for the file
         * @param fileType    - the type of file to be logged
         * @param car         is current car
         * @param source   is file source
         */
        public TextLog(String name, String logText, String fileName, String newFileName, FileType fileType, Car car, String source) {
            this.name = name;
            this.text = logText;
            this.fileName = fileName;
            this.newFileName = newFileName;
            this.fileType = fileType;
            this.car = car;
            this.source = source;
        }

        public Car getCar() {
            return car;
        }


        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getFileName() {
            return fileName;
        }

        public String getNewFileName() {
            return newFileName;
        }

        public FileType getFileType() {
            return fileType;
        }

        public String getFileSource() {
            return source;
        }
    }
}
