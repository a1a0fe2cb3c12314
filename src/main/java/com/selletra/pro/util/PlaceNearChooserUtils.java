/*
 * Opens a map-based place chooser screen (WebViewPortalMap) for a result and turns the extras it
 * returns into a PoiPojo with the DEFAULT_PLACE_NEAR_ME id. The request code is
 * PLACE_PICKER_REQUEST plus an extraId offset. The same offset must be passed to
 * startActivitySearchPlace, canHandleResult and getPlaceFromActivityResult, or the result is not
 * recognized. Unless the search is for history, a current GPS fix replaces the coordinates the
 * caller passed in. A separate dialog helper offers to open the system location settings when GPS
 * is off.
 */
package com.selletra.pro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.listeners.GPSTracker;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceNearChooserUtils {
    /**
     * Base request code that getId offsets by the caller's extraId. For example, extraId 2 gives
     * request code 75.
     */
    private static final int PLACE_PICKER_REQUEST = 73;

    /**
     * Intent extra keys that onPlaceNearMe(Context, Intent) reads from the chooser's result data.
     */
    public static String LATITUDE = "latitude";
    public static String LONGITUDE = "longitude";
    public static String ADDRESS = "place_map_address";
    public static String NAME = "place_map_name";


    private static final String TAG = PlaceNearChooserUtils.class.getSimpleName();

    /**
     * Uses extraId 0, so the result comes back with request code 73. That code matches
     * canHandleResult(int) and the four-argument getPlaceFromActivityResult.
     */
    public static void startActivitySearchPlace(@NonNull Activity activity, double latitude, double longitude, boolean isNearMe, boolean isHistory) {
        startActivitySearchPlace(activity, latitude, longitude, isNearMe, 0, isHistory);
    }

    public static void startActivitySearchPlace(@NonNull Activity activity, double latitude, double longitude, boolean isNearMe, int extraId, boolean isHistory) {
        Logger.debug(activity, TAG, "startActivitySearchPlace isNearMe " + isNearMe);
        Log.d(TAG, "startActivitySearchPlace: ");
        double lat = latitude;
        double lng = longitude;
        // History searches keep the given coordinates. Other searches take a non-null GPS fix
        // instead, and fall back to the passed values when the fix is null.
        if (!isHistory) {
            Location loc = GPSTracker.getInstance(activity).getLocation(false);
            if (loc != null) {
                lat = loc.getLatitude();
                lng = loc.getLongitude();
            }
        }

        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        if (lat != 0) {
            LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(lat - 0.001, lng - 0.001))
                    .include(new LatLng(lat + 0.001, lng + 0.001)).build();
            builder.setLatLngBounds(bounds);
        }
        try {
            // The chooser receives the chosen position and the history flag. CLEAR_TOP with
            // SINGLE_TOP reuses an instance already at the top of the task rather than stacking a
            // new one.
            Intent intent = new Intent(activity, WebViewPortalMap.class);
            intent.putExtra(WebViewPortalMap.GET_LOCATION, true);
            intent.putExtra(WebViewPortalMap.LATITUDE, lat);
            intent.putExtra(WebViewPortalMap.LONGITUDE, lng);
            intent.putExtra(WebViewPortalMap.HISTORY, isHistory);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, getId(extraId));
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            Logger.error(activity, TAG, "startActivitySearchPlace no activity found");
        }
    }


    public static PoiPojo getPlaceFromActivityResult(Context context,
                                                     int requestCode, int resultCode, Intent data) {
        return getPlaceFromActivityResult(context, requestCode, 0, resultCode, data);
    }

    public static PoiPojo getPlaceFromActivityResult(Context context,
                                                     int requestCode, int extraId, int resultCode, Intent data) {
        // Returns null when the code belongs to a different offset or the result is not RESULT_OK.
        // Only a matching code with RESULT_OK parses the data Intent.
        return (requestCode == getId(extraId)) && (resultCode == Activity.RESULT_OK) ?
                onPlaceNearMe(context, data) : null;
    }

    /**
     * Matches offset 0 only. Callers that launched with a non-zero extraId must use the
     * two-argument overload.
     */
    public static boolean canHandleResult(int requestCode) {
        return requestCode == PLACE_PICKER_REQUEST;
    }

    public static boolean canHandleResult(int requestCode, int extraId) {
        return requestCode == getId(extraId);
    }


    private static int getId(int extraId) {
        return PLACE_PICKER_REQUEST + extraId;
    }

    private static PoiPojo onPlaceNearMe(Context context, Place place) {
        Logger.error(context, TAG, "changePlaceNearMe");
        PoiPojo placeNearMe = new PoiPojo(PlaceFetcherUtils.DEFAULT_PLACE_NEAR_ME);
        placeNearMe.setAddress(prepareAddressForPresentation(context, place));
        placeNearMe.setLatitude(place.getLatLng().latitude);
        placeNearMe.setLongitude(place.getLatLng().longitude);
        logPlace(context, place);

        return placeNearMe;
    }

    /**
     * The NAME extra becomes the name unless it is the literal "null", "Unknown place", or one
     * character or shorter. In those cases the address is used as the name. For example, NAME "A"
     * gives the ADDRESS text as the name.
     */
    private static PoiPojo onPlaceNearMe(Context context, Intent data) {
        PoiPojo placeNearMe = new PoiPojo(PlaceFetcherUtils.DEFAULT_PLACE_NEAR_ME);

        if (!data.getStringExtra(NAME).equals("null") && !data.getStringExtra(NAME).equals("Unknown place") && data.getStringExtra(NAME).length() > 1) {
            placeNearMe.setName(replaceEmptyPlace(context, data.getStringExtra(NAME)));
        } else {
            placeNearMe.setName(replaceEmptyPlace(context, data.getStringExtra(ADDRESS)));
        }
        placeNearMe.setAddress(replaceEmptyPlace(context, data.getStringExtra(ADDRESS)));
        // Coordinates may arrive wrapped in double quotes; "\"52.1\"" parses as 52.1. A parse
        // failure is only logged. If latitude parses but longitude fails, latitude is set and
        // longitude is not.
        try {
            placeNearMe.setLatitude(Double.parseDouble(data.getStringExtra(LATITUDE).replace("\"", "")));
            placeNearMe.setLongitude(Double.parseDouble(data.getStringExtra(LONGITUDE).replace("\"", "")));
        } catch (Exception e) {
            Log.e("bad", "as");
        }

        return placeNearMe;
    }

    private static CharSequence prepareAddressForPresentation(Context context, Place place) {
        String address = place.getName() + "; " + replaceEmptyPlace(context, place.getAddress()) + ";";
        if (place.getPhoneNumber() != null) {
            String phoneNumber = place.getPhoneNumber().toString();
            if (phoneNumber.length() > 0) {
                address += "<br/>tel: <a href=\"tel:" + phoneNumber + "\">" +
                        phoneNumber + "</a>";
            }
        }
        if (place.getWebsiteUri() != null) {
            String websiteUri = place.getWebsiteUri().toString();
            if (websiteUri.length() > 0) {
                address += "<br/>www: <a href=\"" + websiteUri + "\">" +
                        websiteUri + "</a>";
            }
        }
        return Html.fromHtml(address);
    }

    /**
     * Empty text is replaced by the localized unknown-place string through
     * StringUtils.replaceEmptyString.
     */
    private static CharSequence replaceEmptyPlace(Context context, CharSequence string) {
        return StringUtils.replaceEmptyString(string, context.getString(R.string.unknown_place));
    }

    private static void logPlace(Context context, Place place) {
        String row = String.format("name = %s, address = %s, types = %s",
                place.getName(),
                place.getAddress(),
                place.getPlaceTypes().toString());
        Logger.debug(context, TAG, row);
    }

    private static Location getLocation(final Activity activity) {
        GPSTracker gpsTracker = GPSTracker.getInstance(activity.getApplicationContext());
        Location loc = gpsTracker.getLocation(false);
        if (loc == null) {
            if (!gpsTracker.isEnable()) {
                buildAlertMessageNoGps(activity);
            }
        }
        return loc;
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. "Yes" opens the system location
     * settings with request code 6, so the activity's result callback sees 6 on return. "No" only
     * cancels the dialog.
     */
    public static void buildAlertMessageNoGps(final Activity activity) {
        Log.d(TAG, "buildAlertMessageNoGps: ");
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.gpsWarningDialog))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        activity.startActivityForResult(
                                new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 6);
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

}
