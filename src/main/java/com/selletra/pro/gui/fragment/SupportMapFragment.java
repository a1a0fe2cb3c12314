/*
 * Wraps the map fragment so one bound SupportLocationListener receives map readiness, location
 * updates, marker and map clicks, and debounced camera-idle events. When the map is ready it moves
 * once to the saved start position, applies a dark or light style from the theme argument, draws
 * pending markers, and either starts location listening or asks for permissions. Location
 * listening builds an API client whose connection triggers a location settings check; updates are
 * requested when settings are satisfied or the settings dialog returns OK. The latest position
 * survives recreation through instance state and is written to shared preferences on pause, so a
 * later instance can start there.
 */
package com.selletra.pro.gui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.selletra.pro.R;
import com.selletra.pro.util.PreferenceUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, LocationListener {
    private static final String MARKERS       = "markers";
    /**
     * Bundle key under which currentLocation is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String CURRENT_LOCATION       = "latlng";
    private static final String FINE_LOCATION          = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION        = Manifest.permission.ACCESS_COARSE_LOCATION;

    /**
     * Duration in milliseconds of the camera animation in selectMarker.
     */
    public static final int     MARKER_MOVE_ANIMATION_DURATION = 350;
    public static final int     DEFAULT_ZOOM = 14;
    public static final String  ARG_THEME = "theme";
    /**
     * Set true by newInstance and cleared after the first onMapReady, so the saved start position
     * is applied only once for these arguments.
     */
    public static final String  ARG_SHOULD_MOVE_TO_START = "should_move_to_start";
    /**
     * Used as the shared preferences key for the saved position, not as a bundle argument: onPause
     * writes it and moveToLastSavedLocation reads it.
     */
    public static final String  ARG_START_POSITION = "start_position";
    public static final int     THEME_DARK  = 1;
    public static final int     THEME_LIGHT = 2;
    /**
     * Passed to startResolutionForResult; onActivityResult matches it to finish the settings flow.
     */
    public static final int     REQUEST_CODE_GPS    = 1000;

    /**
     * Milliseconds between requested location updates; FASTEST_INTERVAL caps how often updates may
     * arrive.
     */
    private static final long    UPDATE_INTERVAL = 5000;
    private static final long    FASTEST_INTERVAL = 1000;

    /**
     * Every callback is skipped while no listener is bound.
     */
    public interface SupportLocationListener {
        void onMapReady();
        void onLocationUpdate(LatLng position);
        void onMarkerClick(Object tag);
        void onMapClick();
        void onCameraIdle();
    }

    private LocationRequest     locationRequest;
    private GoogleApiClient     googleApiClient;
    private GoogleMap           googleMap;
    private LatLng              currentLocation;
    /**
     * Set by bind and cleared by unbind.
     */
    SupportLocationListener  locationListener;
    /**
     * Copies of the last lists given to setMarkers, so onMapReady can draw markers set before the
     * map existed; tags pairs with markerOptions by index.
     */
    private ArrayList           tags;
    private ArrayList<MarkerOptions>         markerOptions;

    /**
     * True from a successful requestLocationUpdates until onStop removes the updates.
     */
    private boolean         isRequestingLocation;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1111;
    /**
     * Markers currently on the map, in the same order as markerOptions; each render clears and
     * refills it.
     */
    private final List<Marker> markers = new ArrayList<>();

    /**
     * Both arguments are needed later: onMapReady and isDarkTheme read getArguments() without a
     * null check.
     */
    public static SupportMapFragment newInstance(int theme) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_THEME, theme);
        bundle.putBoolean(ARG_SHOULD_MOVE_TO_START, true);

        SupportMapFragment fragment = new SupportMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentLocation may come back null, since onSaveInstanceState stores it even when no fix
        // was received. A restored value also stops renderLocation from moving the camera on the
        // next fix.
        if (savedInstanceState != null) {
            currentLocation  =  savedInstanceState.getParcelable(CURRENT_LOCATION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client exists only after prepareLocationListening has run, so until then this does
        // nothing; afterwards it reconnects the client that onStop disconnected.
        if (googleApiClient != null && !googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {

        // Updates are removed only when they were actually requested; the client is disconnected
        // whenever connected and onStart reconnects it.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (isRequestingLocation) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                isRequestingLocation = false;
            }
            googleApiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Drops a pending debounced idle notification so it cannot reach the listener after the
        // view is gone.
        handler.removeCallbacks(idleRunnable);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(CURRENT_LOCATION, currentLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map arrives later in onMapReady; most public methods do nothing until then.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // The flag is written back as false, so a later onMapReady on the same arguments, for
        // example after the view is recreated, keeps the current camera.
        boolean shouldMove = getArguments().getBoolean(ARG_SHOULD_MOVE_TO_START);
        if (shouldMove) {
            moveToLastSavedLocation(googleMap);
            getArguments().putBoolean(ARG_SHOULD_MOVE_TO_START, false);
        }
        if(isDarkTheme()) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_dark_gray_old));
        }else{
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_gray_old));
        }

        // Draws markers that setMarkers stored before the map existed.
        if (markerOptions != null && tags != null) {
            renderMarkers(markerOptions, tags);
        }

        // Both fine and coarse permissions must be granted; otherwise both are requested and
        // onRequestPermissionsResult continues the flow.
        boolean granted = isLocationPermissionGranted();
        if(granted) {
            prepareLocationListening();
        }else{
            requestPermissions(new String[]{FINE_LOCATION, COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }

        if (locationListener != null){
            locationListener.onMapReady();
        }
    }

    private void moveToLastSavedLocation(GoogleMap googleMap){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        try{
            // Reads the position written by onPause; a runtime error while reading or moving is
            // ignored and the camera stays where it is.
            LatLng position = PreferenceUtils.getLatLng(prefs, ARG_START_POSITION, null);
            if(position!=null) {
                CameraPosition cameraPosition =  new CameraPosition.Builder().target(position).zoom(DEFAULT_ZOOM).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }catch(RuntimeException e){

        }
    }

    private boolean isDarkTheme(){
        // Any value other than THEME_DARK, including a missing argument, gives the light style.
        int theme = getArguments().getInt(ARG_THEME, THEME_LIGHT);
        return theme == THEME_DARK;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is FINE_LOCATION in the request built in
        // onMapReady.
        if(requestCode ==  LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED ){
            prepareLocationListening();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // a location is received: we update the current location and notify the listener
        renderLocation(location);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Stored in the field because requestLocationUpdates needs it later, including after the
        // settings dialog returns.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        // setAlwaysShow(true) asks for the settings dialog to be shown whenever a resolution is
        // needed.
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient, settingsRequest);

        // The status picks the path: success requests updates, a resolvable failure opens the
        // dialog handled in onActivityResult, and an unfixable one leaves updates off.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        requestLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(getActivity(), REQUEST_CODE_GPS);
                        } catch (Exception e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.

                        break;
                }
            }
        });
    }

    private void requestLocationUpdates(){
        // Nothing is requested when the client is missing or disconnected, for example when the
        // dialog result arrives after onStop.
        if(googleApiClient!=null && googleApiClient.isConnected()) {
            // Fixes then arrive in onLocationChanged; onStop removes them when
            // isRequestingLocation is set.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            isRequestingLocation = true;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the last known position into preferences
        if(currentLocation!=null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            PreferenceUtils.putLatLng(prefs, ARG_START_POSITION, currentLocation);
        }
    }

    /**
     * Idle notifications are posted on this handler, which is bound to the thread that constructs
     * the fragment.
     */
    private final Handler handler = new Handler();
    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            if(locationListener!=null){
                locationListener.onCameraIdle();
            }
        }
    };

    /**
     * Idle events less than 500 ms apart, or followed by a new move, lead to a single onCameraIdle
     * call.
     */
    private static final int IDLE_DELAY_MILLIS = 500;

    private void renderLocation(Location location){
        // The camera follows only the first fix; later fixes only update currentLocation and
        // notify, so the camera stays where the user left it.
        boolean firstLocation = currentLocation==null;
        this.currentLocation = new LatLng(location.getLatitude(),location.getLongitude());
        if(googleMap!=null && firstLocation){
            moveToLocation();
        }
        notifyListener();
    }

    private boolean isLocationPermissionGranted(){
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing while the map is not ready; each call that gets past that check builds and
     * connects a new API client.
     */
    @SuppressWarnings( "ResourceType" )
    private void prepareLocationListening() {
        if (googleMap != null) {

            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (locationListener != null) {
                        locationListener.onMarkerClick(marker.getTag());
                    }
                    // Returning false keeps the map's default marker click behaviour after the
                    // listener is told.
                    return false;
                }
            });

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (locationListener != null) {
                        locationListener.onMapClick();
                    }
                }
            });

            googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    // A new camera move cancels a pending idle notification, so the listener is
                    // told only once the camera has settled.
                    handler.removeCallbacks(idleRunnable);
                }
            });

            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    //delay the idle notification so quick successive idle events are reported once
                    handler.removeCallbacks(idleRunnable);
                    handler.postDelayed(idleRunnable, IDLE_DELAY_MILLIS);
                }
            });

            // A successful connection lands in onConnected, which starts the settings check.
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
            googleApiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case REQUEST_CODE_GPS:
                // Any result other than OK falls back to the last known location, if there is one,
                // so the map can still centre once.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        requestLocationUpdates();
                        break;
                    default:
                        // The user was asked to change settings, but chose not to
                        if(googleApiClient !=null && googleApiClient.isConnected()) {
                            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            if (location != null) {
                                renderLocation(location);
                            }
                        }
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void bind(@NonNull SupportLocationListener locationListener){
        this.locationListener = locationListener;
    }

    @Nullable
    public LatLngBounds getVisibleRegionBounds() {
        // Returns null until the map is ready; otherwise the bounds of the area now on screen.
        if (googleMap != null) {
            VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
            LatLngBounds bounds = vr.latLngBounds;
            return bounds;
        }
        return null;
    }

    private void notifyListener(){
        // Nothing is sent before a location is known.
        if(locationListener!=null && currentLocation!=null){
            locationListener.onLocationUpdate(currentLocation);
        }
    }

    public void unbind(){
        this.locationListener = null;
    }

    /**
     * Copies both lists so a later re-render in onMapReady does not depend on the caller's lists;
     * markersTag needs at least as many entries as markerOptions.
     */
    public void setMarkers(@NonNull List<MarkerOptions> markerOptions, List<Object> markersTag){
        this.markerOptions = new ArrayList<>(markerOptions);
        this.tags = new ArrayList(markersTag);
        renderMarkers(markerOptions, markersTag);
    }

    /**
     * Removes every current marker, then adds one per option, tagged with the tag at the same
     * index. Without a map nothing changes, and the stored copies are drawn later.
     */
    private void renderMarkers(@NonNull List<MarkerOptions> markerOptions, List<Object> markersTag){

        if(googleMap!=null) {

            for (Marker marker : markers) {
                marker.remove();
            }

            markers.clear();

            for (int i = 0; i<markerOptions.size(); i++) {

                MarkerOptions options = markerOptions.get(i);
                Marker marker = googleMap.addMarker(options);
                Object tag = markersTag.get(i);
                marker.setTag(tag);
                markers.add(marker);

            }
        }

    }

    @Nullable
    public LatLng getLatLngForPoint(int x, int y){
        LatLng coords = null;
        if(googleMap != null) {
            Projection projection = googleMap.getProjection();
            Point point = new Point(x,y);
            coords = projection.fromScreenLocation(point);
        }
        return coords;
    }

    /**
     * Opens the info window of the first marker whose tag equals the given one; tag must not be
     * null.
     */
    public void showInfoWindow(Object tag){
        if(googleMap!=null) {
            for (Marker marker : markers) {
                if(tag.equals(marker.getTag())){
                    marker.showInfoWindow();
                    break;
                }
            }
        }
    }

    /**
     * Like showInfoWindow, but also animates the camera to that marker at DEFAULT_ZOOM over
     * MARKER_MOVE_ANIMATION_DURATION milliseconds.
     */
    public void selectMarker(Object tag){
        if(googleMap!=null) {
            for (Marker marker : markers) {
                if(tag.equals(marker.getTag())){
                    marker.showInfoWindow();
                    CameraPosition cameraPosition =  new CameraPosition.Builder().target(marker.getPosition()).zoom(DEFAULT_ZOOM).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), MARKER_MOVE_ANIMATION_DURATION, null);
                    break;
                }
            }
        }
    }

    /**
     * Does nothing before the map is ready or before any location is known.
     */
    public void moveToLocation(){
        if(googleMap!=null && currentLocation!=null) {
            CameraPosition cameraPosition =  new CameraPosition.Builder().target(currentLocation).zoom(DEFAULT_ZOOM).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
}
