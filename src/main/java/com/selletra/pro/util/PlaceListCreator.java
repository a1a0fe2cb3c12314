/*
 * Builds the place list for an expense category by zipping three sources: the near-me place from
 * PlaceSearchRxUtils, the single closest stored place and the stored place list.
 * PlaceListFormatterUtils then merges them. A synthetic "near me" link entry with id
 * DEFAULT_PLACE_NEAR_ME_LINK is added. zip emits only after each source has produced an item, so
 * the slowest source sets when the list appears.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.gui.expenses.ExpensesCategory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func3;

public class PlaceListCreator
{
    private static final String TAG = PlaceListCreator.class.getSimpleName();

    private PlaceListCreator()
    {

    }

    @SuppressWarnings("unused")
    public static Observable<List<PoiPojo>> getPoiList(Context context, ExpensesCategory category, double lat, double lng)
    {
        // The category enum is converted to the string key that the place queries expect.
        String poiCategory = PoiHelper.getPoiCategoryFrom(category);
        return getPoiList(context, poiCategory, lat, lng);
    }

    public static Observable<List<PoiPojo>> getPoiList(final Context context, @NonNull final String poiCategory, final double lat, final double lng)
    {
        return Observable.zip(getPlaceNearMe(context, new LatLng(lat, lng), poiCategory, context.getString(R.string.unknown_place)),
                PlaceFetcherUtils.getExpensesPlaceLast(context, poiCategory, lat, lng),
                PlaceFetcherUtils.getExpensesPlaces(context, poiCategory, lat, lng),
                new Func3<PoiPojo, PoiPojo, ArrayList<PoiPojo>, List<PoiPojo>>() {
                    @Override
                    public List<PoiPojo> call(PoiPojo near, PoiPojo last, ArrayList<PoiPojo> listDb) {
                        // Created on every emission; its label comes from resources, so it follows
                        // the current locale.
                        PoiPojo nearMeLink = new PoiPojo(PlaceFetcherUtils.DEFAULT_PLACE_NEAR_ME_LINK, context.getString(R.string.expenses_place_near_me));
                        return PlaceListFormatterUtils.setupPlaceList(listDb, last, near, nearMeLink);
                    }
                });
    }

    private static Observable<PoiPojo> getPlaceNearMe(final Context mContext, LatLng location, @NonNull String poiCategory, final String nameDefault)
    {
        return PlaceSearchRxUtils.getPlaceNear(mContext, location, poiCategory, nameDefault);
    }
}
