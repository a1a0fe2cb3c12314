/*
 * Wraps DbPojoFetcher place queries for a category in deferred RxJava observables, so the database
 * is read only when someone subscribes. A lat or lng of exactly 0 counts as having no location. In
 * that case the list falls back to an unfiltered fetch of up to 11 places and the single-place
 * query emits null. With a location, the list uses range 0.5 with limit 11, and the single place
 * uses the tighter range 0.2 with limit 1.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class PlaceFetcherUtils {
    /**
     * Negative ids cannot clash with stored place ids; PlaceListCreator gives its "near me" link
     * entry the -2 value.
     */
    public static final long DEFAULT_PLACE_NEAR_ME = -1;
    public static final long DEFAULT_PLACE_NEAR_ME_LINK = -2;
    public static final long DEFAULT_HINT_ID = -3;
    public static final int PLACES_FROM_DB_LIMIT = 11;
    public static final double LOCATION_RANGE_BEST = 0.2;
    public static final double LOCATION_RANGE_ALL = 0.5;
    private static final String TAG = PlaceFetcherUtils.class.getSimpleName();

    @SuppressWarnings("WeakerAccess")
    public static Observable<ArrayList<PoiPojo>> getExpensesPlaces(final Context context, @NonNull final String poiCategory,final double lat, final double lng) {
        if(lat != 0 && lng != 0) {
            return getPoiFromDB(context, poiCategory, lat, lng);
        } else {
            return getPoiFromDB(context, poiCategory);
        }
    }

    public static Observable<PoiPojo> getExpensesPlaceLast(final Context context, @NonNull final String poiCategory,final double lat, final double lng) {
        // Emits exactly one item per subscription: the first match, or null when there is no
        // location or no match, since RxJava 1 passes null items through.
        return Observable.defer(new Func0<Observable<ArrayList<PoiPojo>>>() {
            @Override
            public Observable<ArrayList<PoiPojo>> call() {
                if(lat != 0 && lng != 0) {
                    return Observable.just(DbPojoFetcher.fetchPoiNear(context,poiCategory, lat, lng, LOCATION_RANGE_BEST, 1));
                }
                return Observable.just(null);
            }
        }).map(new Func1<ArrayList<PoiPojo>, PoiPojo>() {
            @Override
            public PoiPojo call(ArrayList<PoiPojo> poiPojos) {
                if (poiPojos != null && poiPojos.size() > 0) {
                    Log.d(TAG, "first place is " + poiPojos.toString());
                    return poiPojos.get(0);
                } else {
                    Log.d(TAG, "lastPlaces null or empty ");
                }
                return null;
            }
        });
    }

    @SuppressWarnings("SameParameterValue")
    private static Observable<ArrayList<PoiPojo>> getPoiFromDB(final Context context, @NonNull final String poiCategory,
                                                               final double lat, final double lng) {
        return Observable.defer(new Func0<Observable<ArrayList<PoiPojo>>>() {
            @Override
            public Observable<ArrayList<PoiPojo>> call() {
                return Observable.just(DbPojoFetcher.fetchPoiNear(context, poiCategory, lat, lng, LOCATION_RANGE_ALL, PLACES_FROM_DB_LIMIT));
            }
        });
    }

    @SuppressWarnings("SameParameterValue")
    private static Observable<ArrayList<PoiPojo>> getPoiFromDB(final Context context, @NonNull final String poiCategory) {
        return Observable.defer(new Func0<Observable<ArrayList<PoiPojo>>>() {
            @Override
            public Observable<ArrayList<PoiPojo>> call() {
                return Observable.just(DbPojoFetcher.fetchPoiData(context, poiCategory, PLACES_FROM_DB_LIMIT));
            }
        });
    }
}
