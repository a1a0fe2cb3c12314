/*
 * Subscribes the app to Google Play services activity recognition, so that detected activities are
 * delivered to AutoConnectionService. tryConnect builds the client on first use and connects it.
 * Once connected, onConnected registers for updates through one cached PendingIntent, and
 * disconnect unregisters with that same intent before closing the client. A suspended connection
 * triggers a new connect attempt.
 */
package com.selletra.pro.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selletra.pro.util.Logger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

public class ActivityTracker implements GoogleApiClient.ConnectionCallbacks {

    private Context context;
    private GoogleApiClient googleApiClient;
    /**
     * Created once and reused, so that removeActivityUpdates matches the intent that was given to
     * requestActivityUpdates.
     */
    private PendingIntent pendingIntent;

    public ActivityTracker(Context context) {
        this.context = context;
    }

    /**
     * try connect to google api client
     */
    public void tryConnect() {
        Logger.debug(context, AutoConnectionService.ACTIVITY_RECOGNITION, "try connect " + googleApiClient);
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .build();
        }
        // Checking both states makes repeated calls harmless. Updates are requested only from
        // onConnected, not here.
        if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /**
     * disconnect from google api client
     */
    public void disconnect() {
        Logger.debug(context, AutoConnectionService.ACTIVITY_RECOGNITION, "disconnect " + googleApiClient);
        // Updates can only be removed through a connected client, so removal comes before
        // disconnect. With no client or no connection, nothing happens.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Logger.debug(context, AutoConnectionService.ACTIVITY_RECOGNITION, "remove activity updates");
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, getPendingIntent());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestActivityUpdates();
    }

    private void requestActivityUpdates() {
        Logger.debug(context, AutoConnectionService.ACTIVITY_RECOGNITION, "request activity updates");
        // Passes 30000L as the detection interval in milliseconds, asking for about one result
        // every 30 seconds. Results arrive as service intents that
        // AutoConnectionService.onStartCommand handles.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                googleApiClient,
                30000L,
                getPendingIntent());
    }

    /**
     * @return pending intent for service
     */
    private PendingIntent getPendingIntent() {
        if (pendingIntent == null) {
            Intent intent = new Intent(context, AutoConnectionService.class);
            pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.debug(context, AutoConnectionService.ACTIVITY_RECOGNITION, "connection suspended");
        tryConnect();
    }
}
