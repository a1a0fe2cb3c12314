/*
 * Looks up the nearest place of a category with a Google Places web request and exposes the result
 * as RxJava Observables. getPlaceNearOrigin defers a blocking Volley request until subscription
 * and emits the raw response body, or null when waiting for it fails. getPlaceNear parses that
 * body, keeps the first result and maps it to a PoiPojo with the DEFAULT_PLACE_NEAR_ME id. The
 * request blocks whichever thread subscribes.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selletra.pro.R;
import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.gui.activity.expenses.model.GooglePlaceApiResponse;
import com.selletra.pro.gui.activity.expenses.model.PlaceApiPojo;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class PlaceSearchRxUtils {

    private static final String TAG = PlaceSearchRxUtils.class.getSimpleName();

    public static Observable<String> getPlaceNearOrigin(final Context context, final LatLng location,
                                                        @NonNull final String poiCategory) {
        // defer postpones the network call until subscription, and each new subscriber sends a new
        // request.
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                Observable<String> observable;
                try {
                    observable = Observable.just(sendNearPlaceRequest(context, location,
                            poiCategory, context.getString(R.string.google_api_token)));
                } catch (ExecutionException | InterruptedException e) {
                    observable = Observable.just(null);
                }
                return observable;
            }
        });
    }

    public static Observable<PoiPojo> getPlaceNear(final Context context, final LatLng location,
                                                   @NonNull final String poiCategory,
                                                   final String defName) {
        return getPlaceNearOrigin(context, location, poiCategory)
                .map(new Func1<String, PlaceApiPojo>() {
                    @Override
                    public PlaceApiPojo call(String response) {
                        // A null body and a parse with no results both map to null.
                        // getPlaceNearMeFrom then passes that null through as a null PoiPojo.
                        if (response != null) {
                            GooglePlaceApiResponse places = GooglePlacesUtils.parseExpensesNear(response);
                            List<PlaceApiPojo> results = places.results;
                            if (results != null && !results.isEmpty())
                                return results.get(0);
                        }
                        return null;
                    }
                }).map(new Func1<PlaceApiPojo, PoiPojo>() {
                    @Override
                    public PoiPojo call(PlaceApiPojo pojoApi) {
                        return getPlaceNearMeFrom(pojoApi, defName);
                    }
                });
    }

    /**
     * The name falls back to nameDefault when the API name is empty. The coordinates come from the
     * result's geometry location.
     */
    private static PoiPojo getPlaceNearMeFrom(PlaceApiPojo place, String nameDefault) {
        Log.d(TAG, "changePlaceNearMe: " + place);
        PoiPojo placeNearMe;
        if (place == null) {
            placeNearMe = null;
        } else {
            placeNearMe = new PoiPojo(PlaceFetcherUtils.DEFAULT_PLACE_NEAR_ME);
            placeNearMe.setName(StringUtils.replaceEmptyString(place.getName(), nameDefault));
            placeNearMe.setAddress(place.getAddress());
            placeNearMe.setLatitude(place.getGeometry().location.lat);
            placeNearMe.setLongitude(place.getGeometry().location.lng);
        }
        return placeNearMe;
    }

    /**
     * The category picks the type filter. REFUELING searches gas stations, and SERVICE searches
     * car repair, car wash and parking joined with "|". Any other category searches with no type
     * filter. Every URL is ranked by distance.
     */
    private static String getUrlForRequest(final LatLng location, @NonNull String poiCategory,
                                           String apiToken) {
        String url;
        switch (poiCategory) {
            case PoiHelper.REFUELING:
                url = GooglePlacesUtils.formUrl(location, Type.GAS_STATION, Rank.DISTANCE,
                        apiToken);
                break;
            case PoiHelper.SERVICE:
                String types = TextUtils.join("|", new Type[]{Type.CAR_REPAIR, Type.CAR_WASH,
                        Type.PARKING});
                url = GooglePlacesUtils.formUrl(location, types, Rank.DISTANCE, apiToken);
                break;
            default:
                url = GooglePlacesUtils.formUrl(location, Rank.DISTANCE, apiToken);
                break;
        }
        return url;
    }


    /**
     * Creates a fresh queue for each call and blocks until the body arrives or fails. The finally
     * block stops that queue on both success and exception, so its dispatch threads do not outlive
     * the call.
     */
    private static String sendNearPlaceRequest(final Context context, final LatLng location,
                                               @NonNull final String poiCategory, String apiToken)
            throws ExecutionException, InterruptedException {
        Log.d(TAG, "sendNearPlaceRequest: !!!!!!!!!");
        // RequestQueue -- это очередь запросов, наполнив которую, можно получить результаты.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Создаём синхронный запрос
        RequestFuture<String> requestFuture = RequestFuture.newFuture();
        String url = getUrlForRequest(location, poiCategory, apiToken);
        // The future is both the success and the error listener. get() therefore returns the body
        // or throws ExecutionException.
        StringRequest request = new StringRequest(Request.Method.GET, url, requestFuture, requestFuture);
        // Ставим запрос в очередь
        requestQueue.add(request);
        // Блокируем поток до получения ответа
        try {
            return requestFuture.get();
        } finally {
            requestQueue.stop();
        }
    }
}
