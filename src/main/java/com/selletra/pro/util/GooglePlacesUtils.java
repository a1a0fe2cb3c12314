/*
 * Helpers for a places search. They build request strings with String.format, parse JSON responses
 * with a shared Gson instance, turn places into map markers and hand a place off to the Google
 * Maps app.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.expenses.model.GooglePlaceApiResponse;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GooglePlacesUtils {

    private static final String FORMAT = "";
    private static final String FORMAT_WITHOUT_TYPE = "";

    private static final String FORMAT_FOR_EXPENSES_SINGLE = "";
    private static final String FORMAT_FOR_EXPENSES_MULTIPLE = "";

    /**
     * A single Gson instance is reused by both parse methods.
     */
    private static final Gson PARSER = new Gson();

    public static String formUrl(LatLng coordinates, Type type, Rank rank, String key, int radius) {
        // Arguments are passed in this fixed order to the format's placeholders; the default
        // locale comes last as an extra argument.
        return String.format(FORMAT, radius, type, coordinates.latitude, coordinates.longitude, key, rank, Locale.getDefault());
    }

    public static String formUrl(LatLng coordinates, Rank rank, String key) {
        return String.format(FORMAT_WITHOUT_TYPE, coordinates.latitude, coordinates.longitude, key, rank, Locale.getDefault());
    }

    public static String formUrl(LatLng coordinates, Type type, Rank rank, String key) {
        return String.format(FORMAT_FOR_EXPENSES_SINGLE, type, coordinates.latitude, coordinates.longitude, key, rank, Locale.getDefault());
    }

    public static String formUrl(LatLng coordinates, String type, Rank rank, String key) {
        return String.format(FORMAT_FOR_EXPENSES_MULTIPLE, type, coordinates.latitude, coordinates.longitude, key, rank, Locale.getDefault());
    }

    public static GooglePlacesResponse parse(String json) {
        return PARSER.fromJson(json, GooglePlacesResponse.class);
    }

    public static GooglePlaceApiResponse parseExpensesNear(String json) {
        return PARSER.fromJson(json, GooglePlaceApiResponse.class);
    }


    /**
     * Each place's marker icon is a view inflated from a layout, given the place's icon and a dark
     * or light background, and then rendered to a bitmap. A RuntimeException for one place, such
     * as a missing geometry, is logged and that place is skipped, so the result can be shorter
     * than the input.
     */
    public static List<MarkerOptions> mapToMarkerOptions(boolean isDark, LayoutInflater inflater, Resources resources, List<GooglePlace> places) {
        List<MarkerOptions> markerOptions = new ArrayList<>();
        for (GooglePlace place: places) {
            try {
                Coords location = place.getGeometry().location;
                int iconId = getIconId(place);
                ImageView markerView = (ImageView) inflater.inflate(R.layout.map_marker, null);
                markerView.setImageResource(iconId);
                markerView.setBackgroundResource(
                        isDark ? R.drawable.marker_background_dark : R.drawable.marker_background_light);

                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(location.lat, location.lng))
                        .title(place.getName())
                        .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.convertViewToBitmap(markerView)));
                markerOptions.add(options);
            } catch (RuntimeException e) {
                Log.i("GooglePlacesUtils", "exception during mapping: " + e);
            }
        }
        return markerOptions;
    }

    /**
     * Places without a type get a generic place icon.
     */
    private static int getIconId(GooglePlace place) {
        Type type = place.getType();
        return type != null ? type.getSmallIcon() : R.drawable.ic_place_black_24dp;
    }

    public static boolean navigateToMap(Context context, GooglePlace place, int zoom) {
        Coords location = place.getGeometry().location;
        String type = "q=";
        String label = place.getName() + ", " + place.getVicinity();
        // The query is the place's name and vicinity, URI-encoded, after a geo:0,0 prefix.
        Uri gmmIntentUri = Uri.parse(String.format("geo:0,0?%s%s", type, Uri.encode(label)));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        boolean navigated = false;
        // Returns false when no activity can handle the intent, for example when the Maps app is
        // not installed, instead of starting it and letting it throw.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapIntent);
            navigated = true;
        }
        return navigated;
    }

}
