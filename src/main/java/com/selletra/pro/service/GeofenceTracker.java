/*
 * Keeps one circular geofence around a saved position, which is stored as latitude and longitude
 * strings in the default shared preferences and registered through Google Play services location
 * APIs. save writes or clears that position. recreateGeofence reads it back and builds or connects
 * the GoogleApiClient. onConnected then removes any geofence registered under the shared
 * PendingIntent before adding a fresh one, so transitions reach AutoConnectionService. A Handler
 * also logs the last known location once, an hour after each save, and disconnect drops the
 * connection only after removal reports back.
 */
package com.selletra.pro.service;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.selletra.pro.helper.GPSLocationHelper;
import com.selletra.pro.util.Distance;
import com.selletra.pro.util.Logger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

public class GeofenceTracker implements GoogleApiClient.ConnectionCallbacks {

    public static final String GEOFENCE_LAT = "geofence_lat";
    public static final String GEOFENCE_LNG = "geofence_lng";
    /**
     * Request id of the single geofence built here; the transition receiver puts a geofence's
     * request id into its notification title.
     */
    public static final String REQUEST_ID = "car_location";
    /**
     * 60 minutes × 60 seconds × 1000 ms.
     */
    public static final int HOUR_MILLIS = 3600000;

    private GoogleApiClient googleApiClient;
    private Context context;
    private PendingIntent pendingIntent;
    private Handler handler;
    /**
     * One-off check posted by save; it logs whatever last known location the helper has at that
     * moment, or that none is known.
     */
    private Runnable logRunnable = new Runnable() {
        @Override
        public void run() {
            LatLng latLng = GPSLocationHelper.getInstance(context).getLastKnownLocation(false);
            if (latLng != null) {
                Logger.debug(context, "TRACK_ActivityRecognit",
                        String.format("location after one hour lat:%s lng:%s current time:%s", latLng.latitude, latLng.longitude,
                        System.currentTimeMillis()));
            } else Logger.debug(context, "TRACK_ActivityRecognit",
                    "after one hour location is unknown");
        }
    };

    /**
     * Set when the addGeofences request is sent, not when it succeeds; stays 0 until the first
     * registration.
     */
    private long geofenceRegisterTime;

    public GeofenceTracker(Context context) {
        this.context = context;
        // A Handler created with no arguments binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, and logRunnable later runs there.
        handler = new Handler();
    }

    public void recreateGeofence() {
        // Without fine location permission nothing happens: no client is built and no geofence is
        // added.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LatLng latLng = restorePosition(context);

            // No stored position (never saved, or cleared by save(null)) also leaves the client
            // untouched.
            if (latLng != null) {
                // Built lazily once and reused, with this object as connection callbacks so a
                // successful connect lands in onConnected.
                if (googleApiClient == null) {
                    googleApiClient = new GoogleApiClient.Builder(context)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .build();
                }

                // An already connected client will not call onConnected again, so it is called
                // directly to replace the geofence with the newly saved position.
                if (googleApiClient.isConnected()) {
                    this.onConnected(null);
                } else {
                    // While a connection is in progress, its onConnected will read the latest
                    // preferences anyway, so a second connect is avoided.
                    if (!googleApiClient.isConnecting()) {
                        googleApiClient.connect();
                    }
                }
            }
        }
    }

    /**
     * Reports only that the client is connected, not that a geofence was added successfully.
     */
    public boolean isTracking() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public void disconnect() {
        // When not connected nothing is removed and the client is left as it is.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            removeGeofence(true);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Removing first makes a re-registration replace the old region instead of adding beside
        // it; both calls are asynchronous and only log their results.
        removeGeofence(false);
        registerGeofence();
    }

    /**
     * A null position means stop tracking; the preferences come from the passed context, not the
     * field.
     */
    public void save(Context context, @Nullable LatLng latLng, boolean createGeofence) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (latLng != null) {
            Logger.debug(context, "TRACK_ActivityRecognit",
                    String.format("saving location lat:%s lng:%s", latLng.latitude, latLng.longitude));

            // commit writes synchronously, so restorePosition inside recreateGeofence immediately
            // sees the new values, stored as strings such as "52.52".
            prefs.edit()
                    .putString(GEOFENCE_LAT, String.valueOf(latLng.latitude))
                    .putString(GEOFENCE_LNG, String.valueOf(latLng.longitude))
                    .commit();

            // With createGeofence false the position is only stored, and it is used at the next
            // recreateGeofence or onConnected.
            if (createGeofence) recreateGeofence();

            // Cancelling first keeps at most one pending log, and each save restarts the one-hour
            // timer.
            handler.removeCallbacks(logRunnable);
            handler.postDelayed(logRunnable, HOUR_MILLIS);
        } else {
            // Removal and the disconnect that follows it run asynchronously; the keys are cleared
            // right away, so a later recreateGeofence finds no position.
            disconnect();

            prefs.edit()
                    .remove(GEOFENCE_LAT)
                    .remove(GEOFENCE_LNG)
                    .commit();
        }
    }


    /**
     * Returns null when either key is missing or does not parse as a number.
     */
    @Nullable
    private LatLng restorePosition(Context context) {
        LatLng ret = null;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // A missing key makes getString return null and parseDouble throw
            // NullPointerException; text like "abc" throws NumberFormatException; both are caught
            // below.
            double lat = Double.parseDouble(prefs.getString(GEOFENCE_LAT, null));
            double lng = Double.parseDouble(prefs.getString(GEOFENCE_LNG, null));
            ret = new LatLng(lat, lng);
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        return ret;
    }


    private void registerGeofence() {
        // Checked again because this runs from onConnected, possibly long after recreateGeofence
        // checked.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LatLng latLng = restorePosition(context);
        if (latLng != null) {
            // Radius in meters from the stored Distance setting; the int is widened to the float
            // radius the builder takes.
            int distance = Distance.restore(context).getMeters();

            Logger.debug(context, "TRACK_ActivityRecognit",
                    String.format("registering geofence location lat:%s lng:%s radius:%s, current time:%s",
                            latLng.latitude, latLng.longitude, distance, System.currentTimeMillis()));

            Log.e("GEO", "Creating geofence " + distance);
            // Never expires and reports enter and exit only, not dwell.
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(REQUEST_ID)
                    .setCircularRegion(latLng.latitude, latLng.longitude, distance)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();


            geofenceRegisterTime = System.currentTimeMillis();
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.addGeofence(geofence);
            // Uses the same cached PendingIntent as removeGeofence so a later removal targets this
            // registration; a failure is only logged, with no retry.
            LocationServices.GeofencingApi.addGeofences(googleApiClient, builder.build(), getPendingIntent())
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (status.isSuccess()) {
                                Logger.debug(context, "TRACK_ActivityRecognit",
                                        "Geofence added: " + status.getStatusMessage());
                                Log.e("GEO", "Geofences added: " + status.getStatusMessage());
                            } else {
                                Logger.debug(context, "TRACK_ActivityRecognit",
                                        "Error while adding geofence: " + status.getStatusMessage());
                                Log.e("GEO", "Error while adding geofence: " + status.getStatusMessage());
                            }
                        }
                    });
        }
    }

    public long getGeofenceRegisterTime() {
        return geofenceRegisterTime;
    }

    /**
     * disconnect passes true; onConnected passes false to keep the connection for the registration
     * that follows.
     */
    private void removeGeofence(boolean needToDisconnect) {
        Logger.debug(context, "TRACK_ActivityRecognit", " Try to remove geofence");
        LocationServices.GeofencingApi.removeGeofences(googleApiClient, getPendingIntent()).
                setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            Logger.debug(context, "TRACK_ActivityRecognit",
                                    "Geofence removed: " + status.getStatusMessage());
                            Log.e("GEO", "Geofences removed: " + status.getStatusMessage());
                        } else {
                            Logger.debug(context, "TRACK_ActivityRecognit",
                                    "Error while removing geofence: " + status.getStatusMessage());
                            Log.e("GEO", "Error while remove geofence: " + status.getStatusMessage());
                        }

                        // Checks the connection again because the client may have dropped before
                        // this callback ran.
                        if (needToDisconnect && isTracking()) {
                            Log.e("GEO", "geofence disconnect");
                            googleApiClient.disconnect();
                        }
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.debug(context, "TRACK_ActivityRecognit", "onConnectionSuspended i = " + i);
        Log.e("GEO", "onConnectionSuspended i = " + i);
    }

    /**
     * Created once and cached; request code 0 with FLAG_UPDATE_CURRENT makes repeated getService
     * calls for the same Intent yield a matching PendingIntent, which removal relies on.
     */
    private PendingIntent getPendingIntent() {

        if (pendingIntent == null) {
            Intent intent = new Intent(context, AutoConnectionService.class);
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

}
