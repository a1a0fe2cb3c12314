/*
 * The map of car services (garages, filling stations, parkings, car washes) around the car, shown
 * from the web map portal. Started with GET_LOCATION it is the location picker: the map opens at
 * LATITUDE/LONGITUDE (or at the GPS fix unless HISTORY is set) and "use this place" returns the
 * centre of the map as PlaceNearChooserUtils reads it back.
 */
package com.selletra.pro.util;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.listeners.GPSTracker;

import java.util.Locale;

public class WebViewPortalMap extends LocalizedActivity {

    public static final String GET_LOCATION = "get_location";
    public static final String LATITUDE = PlaceNearChooserUtils.LATITUDE;
    public static final String LONGITUDE = PlaceNearChooserUtils.LONGITUDE;
    public static final String HISTORY = "history";

    private static final String MAP_URL = "https://www.openstreetmap.org/";
    private static final int ZOOM = 15;

    private WebView webView;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_portal_map);
        Intent intent = getIntent();
        boolean isPicker = intent.getBooleanExtra(GET_LOCATION, false);
        latitude = intent.getDoubleExtra(LATITUDE, 0);
        longitude = intent.getDoubleExtra(LONGITUDE, 0);
        if (!intent.getBooleanExtra(HISTORY, false)) {
            Location location = GPSTracker.getInstance(this).getLocation(false);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        webView = (WebView) findViewById(R.id.portal_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String query = isPicker ? "" : "search?query=" + Uri.encode(getString(R.string.garage) + " " + getString(R.string.filling_station));
        webView.loadUrl(MAP_URL + query + String.format(Locale.US, "#map=%d/%f/%f", ZOOM, latitude, longitude));

        View usePlace = findViewById(R.id.portal_use_place);
        usePlace.setVisibility(isPicker ? View.VISIBLE : View.GONE);
        usePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnMapCentre();
            }
        });
    }

    /**
     * The map keeps its centre in the page address ("#map=zoom/lat/lon") as it is moved; without
     * one the starting position is returned.
     */
    private void returnMapCentre() {
        String url = webView.getUrl();
        String lat = String.valueOf(latitude);
        String lon = String.valueOf(longitude);
        int mapIndex = url == null ? -1 : url.indexOf("#map=");
        if (mapIndex >= 0) {
            String[] parts = url.substring(mapIndex + 5).split("/");
            if (parts.length >= 3) {
                lat = parts[1];
                lon = parts[2];
            }
        }
        Intent data = new Intent();
        data.putExtra(PlaceNearChooserUtils.NAME, getString(R.string.unknown_place));
        data.putExtra(PlaceNearChooserUtils.ADDRESS, lat + ", " + lon);
        data.putExtra(PlaceNearChooserUtils.LATITUDE, lat);
        data.putExtra(PlaceNearChooserUtils.LONGITUDE, lon);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
