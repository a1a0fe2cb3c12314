/*
 * Runs nearby-place searches through the shared Requester and reports the first result to a
 * PlaceReceivedListener. requestPlaces builds a distance-ranked URL for the category, cancels the
 * previous query and subscribes this object. onResponse and onError then forward to the listener.
 * The last query URL is the only memory of the previous search: its location= parameter is parsed
 * back to decide whether the new position is far enough away to search again. clear cancels the
 * pending query and unsubscribes.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.expenses.model.GooglePlaceApiResponse;
import com.selletra.pro.gui.activity.expenses.model.PlaceApiPojo;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.selletra.pro.service.Requester;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PlaceSearchUtils implements Requester.RequestListener {
    private static final String TAG = PlaceSearchUtils.class.getSimpleName();

    private Requester requester;
    private String lastQuery;

    private String apiToken;
    private PlaceReceivedListener placeReceivedListener;
    private ExpensesCategory mCategory;

    public PlaceSearchUtils(Context context, ExpensesCategory category,
                            PlaceReceivedListener placeListener) {
        mCategory = category;
        placeReceivedListener = placeListener;
        // The API token is read from resources once, when the object is constructed.
        apiToken = context.getString(R.string.google_api_token);
        requester = Requester.getInstance(context);
    }

    @Override
    public void onResponse(String response) {
        Log.d(TAG, "onResponse: " + response);
        // Without a listener the response is not parsed at all. With one, it receives the first
        // result, or null when results are missing or empty.
        if (placeReceivedListener != null) {
            GooglePlaceApiResponse places = GooglePlacesUtils.parseExpensesNear(response);
            List<PlaceApiPojo> results = places.results;
            if (results != null && !results.isEmpty()) {
                PlaceApiPojo place = results.get(0);
                placeReceivedListener.onPlaceReceived(place);
            } else {
                placeReceivedListener.onPlaceReceived(null);
            }
        }
    }

    @Override
    public void onError(VolleyError response) {
        Log.d(TAG, "onError: " + response);
        if (placeReceivedListener != null) {
            placeReceivedListener.onError(response);
        }
    }

    @Override
    public void onProgressStart() {
        Log.d(TAG, "onProgressStart: ");
    }

    /**
     * A new search cancels the previous query first. A latitude of 0 means no position, and repeat
     * searches run only after moving more than 200 m.
     */
    public void requestPlaces(double lat, double lng) {
        if (lat != 0 && shouldMakeSearch(lat, lng)) {
            cancelLastQuery();
            LatLng location = new LatLng(lat, lng);
            lastQuery = getUrlForRequest(location);
            Log.i("PlaceSearch", lastQuery);

            // The URL also serves as the key that cancelLastQuery later passes to
            // requester.cancel.
            requester.subscribe(lastQuery, this);
        }
    }

    /**
     * lastQuery is not reset here. A later requestPlaces still measures its distance against that
     * query's location.
     */
    public void clear() {
        cancelLastQuery();
        requester.unsubscribe(this);
    }

    private void cancelLastQuery() {
        if (lastQuery != null) {
            requester.cancel(lastQuery);
        }
    }

    /**
     * The first search (no lastQuery) is always allowed. After that, the last location must parse
     * and the new point must be over 200 m away; a 150 m move gives false. An unparseable last URL
     * blocks every further search.
     */
    private boolean shouldMakeSearch(double lat, double lng) {
        boolean shouldSearch = true;
        if (lastQuery != null) {
            LatLng lastLocation = parseLastLocation();
            if (lat != 0 && lastLocation != null) {
                LatLng currentLoc = new LatLng(lat, lng);
                shouldSearch = getDistance(lastLocation, currentLoc) > 200;
            } else {
                shouldSearch = false;
            }
        }
        return shouldSearch;
    }

    /**
     * Reads the text between "location=" and the next "&". For example,
     * "...location=52.1,21.0&..." gives (52.1, 21.0). With no following "&", substring throws, the
     * exception is caught and the result is null. The same happens for a value without exactly two
     * comma-separated numbers.
     */
    private LatLng parseLastLocation() {
        LatLng ret = null;
        final String LOC_PARAM = "location=";
        if (lastQuery != null) {
            try {
                int indexLocation = lastQuery.indexOf(LOC_PARAM);
                if (indexLocation != -1) {
                    int startSubstring = indexLocation + LOC_PARAM.length();
                    String latLngString = lastQuery.substring(startSubstring,
                            lastQuery.indexOf("&", startSubstring));
                    String[] latLngStrings = latLngString.split(",");
                    if (latLngStrings.length == 2) {
                        double lat = Double.parseDouble(latLngStrings[0]);
                        double lng = Double.parseDouble(latLngStrings[1]);
                        ret = new LatLng(lat, lng);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Location.distanceBetween writes the distance in meters into distance[0].
     */
    private float getDistance(LatLng old, LatLng current) {
        float[] distance = new float[1];
        Location.distanceBetween(old.latitude, old.longitude, current.latitude,
                current.longitude, distance);
        return distance[0];
    }

    private String getUrlForRequest(final LatLng location) {
        // With no category the URL has no type filter. REFUELING searches gas stations, and any
        // other category searches car repair|car wash|parking.
        return mCategory != null ? getUrlForRequest(location, mCategory) : GooglePlacesUtils.formUrl(location, Rank.DISTANCE, apiToken);
    }

    private String getUrlForRequest(final LatLng location, ExpensesCategory category) {
        return category == ExpensesCategory.REFUELING ?
                GooglePlacesUtils.formUrl(location, Type.GAS_STATION, Rank.DISTANCE, apiToken) :
                GooglePlacesUtils.formUrl(location, TextUtils.join("|", new Type[]{Type.CAR_REPAIR, Type.CAR_WASH, Type.PARKING}),
                        Rank.DISTANCE, apiToken);
    }


    /**
     * Callback for search results. onPlaceReceived may receive null when the search found nothing.
     */
    public interface PlaceReceivedListener {
        void onPlaceReceived(PlaceApiPojo placeApiPojo);

        void onError(VolleyError error);
    }


}
