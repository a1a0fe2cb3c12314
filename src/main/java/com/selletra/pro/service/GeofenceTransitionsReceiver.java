/*
 * Turns each geofence transition event into a status-bar notification and a start of
 * AutoConnectionService. onReceive parses the Intent into a GeofencingEvent and logs and stops on
 * error. Otherwise it hands every triggering geofence, with the event's single transition type, to
 * processGeofence, which titles the notification with a readable transition name and the
 * geofence's request id.
 */
package com.selletra.pro.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.util.Logger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Listener for geofence transition changes.
 * <p/>
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition.
 */
public class GeofenceTransitionsReceiver extends BroadcastReceiver {
    /**
     * Tag for all Logger.debug entries from this receiver.
     */
    private static final String TRANSITION_BROADCAST = "TRACK_TransitBroadcast";
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On error there is no notification and no service start.
        if (geofencingEvent.hasError()) {
            Logger.debug(context, TRANSITION_BROADCAST, "Location Services error: " + geofencingEvent.getErrorCode());
        } else {
            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // One pass per geofence, so one event can start the service several times.
            for (Geofence geofence : triggeringGeofences) {
                processGeofence(geofence, geofenceTransition, context);
            }
        }
    }

    private void processGeofence(Geofence geofence, int geofenceTransition, Context appContext) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext);

        String transitionType = getTransitionTypeString(geofenceTransition);
        mBuilder.setSmallIcon(R.drawable.icon12)
                .setContentTitle(transitionType + " " + geofence.getRequestId());
        NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each notification replace the previous one, so only the last
        // geofence of an event stays visible.
        mNotificationManager.notify(100, mBuilder.build());

        Logger.debug(appContext, TRANSITION_BROADCAST, String.format("geofence request id: %s, transition: %s", geofence.getRequestId(), transitionType));
        // Plain explicit intent with no extras, so the service is not told which geofence or
        // transition fired.
        Intent intent = new Intent(appContext, AutoConnectionService.class);
        OBDCardoctorApplication.startService(appContext, intent, 8);
    }

    /**
     * Maps GEOFENCE_TRANSITION_EXIT to "exit", for example; any value other than the three
     * constants gives "unknown".
     */
    private String getTransitionTypeString(int transitionType) {
        String result = "unknown";

        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER: result = "enter"; break;
            case Geofence.GEOFENCE_TRANSITION_EXIT: result = "exit"; break;
            case Geofence.GEOFENCE_TRANSITION_DWELL: result = "dwell"; break;
        }

        return result;
    }
}
