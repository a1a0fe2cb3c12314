/*
 * Runs as a started service that receives activity recognition results and geofence events as
 * intents, and uses them to decide when to look for saved Bluetooth devices. An in-vehicle top
 * activity, or entering a geofence more than an hour after it was registered, calls startExplore.
 * startExplore proceeds only while the scheduler is stopped and the connection is disconnected,
 * and it refreshes connectableDevices from the saved devices before exploring. onExplored matches
 * each found device against that list; on a match it saves the device, asks ConnectionUtils to
 * connect and stops exploring. Activities with confidence of at least 75, and every geofence
 * event, also post a notification.
 */
package com.selletra.pro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.BluetoothDeviceExplorer;
import com.selletra.pro.util.ConnectionUtils;
import com.selletra.pro.util.DeviceExplorer;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.adapters.adapter_entities.Device;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * service for auto connection to device and car
 */
public class AutoConnectionService extends Service implements DeviceExplorer.DeviceExploreListener {
    /**
     * Log tag shared with ActivityTracker for all auto-connection debug output.
     */
    public static final String ACTIVITY_RECOGNITION = "TRACK_ActivityRecognit";
    public static final int HOUR_MILLIS = 3600000;

    private ConnectionUtils connectionManager;
    private BluetoothDeviceExplorer deviceExplorer;
    /**
     * Filled by updateConnectableDevices right before each exploration, and read by onExplored in
     * the explorer callbacks.
     */
    private final List<Device> connectableDevices = new ArrayList<Device>();

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so that onExplored can start a connection once a saved device is found.
        connectionManager = ConnectionUtils.getInstance(this);
        deviceExplorer = BluetoothDeviceExplorer.newInstance(this);
        // 180000L is passed as the explore duration; how it is applied is up to
        // BluetoothDeviceExplorer.
        deviceExplorer.setExploreTime(180000L);
        deviceExplorer.disablePaired();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Any intent without an activity recognition result is parsed as a geofencing event,
            // and events that report an error are ignored. A null intent does nothing.
            if (ActivityRecognitionResult.hasResult(intent)) {
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                handleDetectedActivities(result.getProbableActivities());
            } else {
                GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
                if (!geofencingEvent.hasError()) {
                    handleGeofenceCrossing(geofencingEvent);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * update all saved connectable devices
     */
    private void updateConnectableDevices() {
        List<Device> savedDevices = ConnectionContext.getSavedDevices(this);
        // Clearing first drops devices removed since the last exploration. Only classic Bluetooth
        // and BLE entries are kept.
        connectableDevices.clear();
        for (Device savedDevice : savedDevices) {
            if (savedDevice.getType() == Device.TYPE_BT
                    || savedDevice.getType() == Device.TYPE_BLE) {
                connectableDevices.add(savedDevice);
            }
        }
        Logger.debug(this, ACTIVITY_RECOGNITION, "connectable devices: " + connectableDevices);
    }

    /**
     * handle geo-fence enter/exit events
     *
     * @param geofencingEvent - event
     */
    private void handleGeofenceCrossing(GeofencingEvent geofencingEvent) {
        GeofenceTracker geofenceTracker = ((OBDCardoctorApplication) getApplication()).getGeofenceTracker();
        Log.i("GEO", "service handle " + geofencingEvent);
        // Time elapsed since the geofence was registered. For example, an enter event 30 minutes
        // later gives 1800000, which is not above HOUR_MILLIS, so exploring does not start; the
        // notification is posted either way.
        long timeAfterCreation = System.currentTimeMillis() - geofenceTracker.getGeofenceRegisterTime();
        Logger.debug(this, ACTIVITY_RECOGNITION, "enter geofence event occure after " + timeAfterCreation + " millis");
        if (timeAfterCreation > HOUR_MILLIS && geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Logger.debug(this, ACTIVITY_RECOGNITION, "start exploring devices");
            startExplore();
        }
        // The message starts with the raw transition constant, followed by the current date.
        showNotification(geofencingEvent.getGeofenceTransition() + " geofence " + new Date().toString());
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not supported, so this returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Stops an ongoing exploration so that it does not keep reporting to a destroyed service.
        if (deviceExplorer.isExploring()) {
            deviceExplorer.stopExplore();
        }
        super.onDestroy();
    }

    /**
     * handle detected activity
     *
     * @param probableActivities - list of activities
     */
    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        Logger.debug(this, ACTIVITY_RECOGNITION, "detected activity");
        // Only the first entry is tested, which the library orders as the most probable. A
        // lower-ranked in-vehicle entry does not start exploring.
        if (!probableActivities.isEmpty() && probableActivities.get(0).getType() == DetectedActivity.IN_VEHICLE) {
            startExplore();
        }

        // Every activity is logged, but showActivityNotification posts only those with confidence
        // of 75 or more. All of them share notification id 0, so the last one posted replaces the
        // others.
        for (DetectedActivity activity : probableActivities) {
            int confidence = activity.getConfidence();
            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE: {
                    Log.i(ACTIVITY_RECOGNITION, "In Vehicle: " + confidence);
                    Logger.debug(this, ACTIVITY_RECOGNITION, "In Vehicle: " + confidence);
                    showActivityNotification(activity, "in vehicle");
                    break;
                }
                case DetectedActivity.ON_BICYCLE: {
                    Log.i(ACTIVITY_RECOGNITION, "On Bicycle: " + confidence);
                    Logger.debug(this, ACTIVITY_RECOGNITION, "On Bicycle: " + confidence);
                    showActivityNotification(activity, "on bicycle");
                    break;
                }
                case DetectedActivity.ON_FOOT: {
                    Log.i(ACTIVITY_RECOGNITION, "On Foot: " + confidence);
                    Logger.debug(this, ACTIVITY_RECOGNITION, "On Foot: " + confidence);
                    showActivityNotification(activity, "on foot");
                    break;
                }
                case DetectedActivity.RUNNING: {
                    Log.i(ACTIVITY_RECOGNITION, "Running: " + confidence);
                    Logger.debug(this, ACTIVITY_RECOGNITION, "Running: " + confidence);
                    showActivityNotification(activity, "running");
                    break;
                }
                case DetectedActivity.STILL: {
                    Log.i(ACTIVITY_RECOGNITION, "Still: " + confidence);
                    Logger.debug(this, ACTIVITY_RECOGNITION, "Still: " + confidence);
                    showActivityNotification(activity, "still");
                    break;
                }
                case DetectedActivity.TILTING: {
                    Log.i(ACTIVITY_RECOGNITION, "Tilting: " + confidence);
                    Logger.debug(this, ACTIVITY_RECOGNITION, "Tilting: " + confidence);
                    showActivityNotification(activity, "tilting");
                    break;
                }
                case DetectedActivity.WALKING: {
                    Log.i(ACTIVITY_RECOGNITION, "Walking: " + confidence);
                    Logger.debug(this, ACTIVITY_RECOGNITION, "Walking: " + confidence);
                    showActivityNotification(activity, "walking");
                    break;
                }
                case DetectedActivity.UNKNOWN: {
                    Log.i(ACTIVITY_RECOGNITION, "Unknown: " + confidence);
                    Logger.debug(this, ACTIVITY_RECOGNITION, "Unknown: " + confidence);
                    showActivityNotification(activity, "unknown");
                    break;
                }
            }

        }
    }

    /**
     * start exploring for connectable devices
     */
    private void startExplore() {
        Logger.debug(this, AutoConnectionService.ACTIVITY_RECOGNITION, "start explore");
        // The same two conditions are checked again in onExplored, because the connection state
        // can change while exploring.
        if (!CmdScheduler.isStarted
                && ConnectionContext.getConnectionContext().isDisconnected()) {
            Logger.debug(this, AutoConnectionService.ACTIVITY_RECOGNITION, "service is disconnected");
            if (deviceExplorer.isEnabled() && !deviceExplorer.isExploring()) {
                Logger.debug(this, AutoConnectionService.ACTIVITY_RECOGNITION, "exploring is started");
                // update devices list
                updateConnectableDevices();
                // Results from a previous exploration are cleared before exploring, with this
                // service as the listener for onExplored and onUpdated.
                deviceExplorer.getExploredDevices().clear();
                deviceExplorer.explore(this);
            }
        }
    }

    /**
     * show activity notification
     *
     * @param activity     - shown if confidence >= 75%
     * @param activityName - name of activity
     */
    private void showActivityNotification(DetectedActivity activity, String activityName) {
        // The threshold is inclusive: confidence 75 is shown, 74 is not.
        if (activity.getConfidence() >= 75) {
            activityName = activityName + " " + activity.getConfidence() + " " + new Date().toString();
            showNotification(activityName);
        }
    }

    /**
     * show notification
     *
     * @param message - notification text
     */
    private void showNotification(String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.googleg_standard_color_18);
        builder.setContentTitle(getString(R.string.app_name));
        // The fixed id 0 means each new notification replaces the previous one from this service.
        NotificationManagerCompat.from(this).notify(0, builder.build());
    }

    @Override
    public void onExplored(Device device) {
        // True when the command scheduler is not running and the connection context reports
        // disconnected.
        boolean isDisconnected = !CmdScheduler.isStarted
                && ConnectionContext.getConnectionContext().isDisconnected();
        Logger.debug(this, AutoConnectionService.ACTIVITY_RECOGNITION, "explored "
                + device + ", adapter is connected = " + isDisconnected
                + ", device is suitable = " + device.isSuitable());
        if (isDisconnected) {
            // Matching uses Device.equals against the saved BT and BLE list. On the first match
            // the device is saved, a connection attempt starts and exploring stops, so no other
            // device is tried.
            if (connectableDevices.contains(device)) {
                Logger.debug(this, AutoConnectionService.ACTIVITY_RECOGNITION, "saving device " + device + ", attempting to connect");
                ConnectionContext.saveDevice(this, device);
                connectionManager.tryConnect();
                deviceExplorer.stopExplore();
            }
        } else {
            // Once a connection exists, any explored device simply ends the exploration.
            if (deviceExplorer.isExploring()) {
                deviceExplorer.stopExplore();
            }
        }
    }

    @Override
    public void onUpdated(Device device) {
        // Updated devices go through the same matching as newly explored ones.
        onExplored(device);
    }
}
