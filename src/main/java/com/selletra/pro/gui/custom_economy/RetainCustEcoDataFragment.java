/*
 * Holds the place list, the car list and the chosen "near" places for points A and B in a fragment
 * that is retained across configuration changes. getPlacesA and getPlacesB return the place list
 * with that point's near place merged in by PlaceListFormatterUtils, or the plain list when none
 * is set.
 */
package com.selletra.pro.gui.custom_economy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.selletra.pro.db.pojo.PoiPojo;
import com.selletra.pro.util.PlaceListFormatterUtils;
import com.selletra.pro.util.car.Car;

import java.util.List;

public class RetainCustEcoDataFragment extends Fragment {

    private List<PoiPojo> places;
    private List<Car> cars;

    private PoiPojo placeNearA;
    private PoiPojo placeNearB;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public List<PoiPojo> getPlaces() {
        return places;
    }

    public void setPlaces(List<PoiPojo> places) {
        this.places = places;
    }

    public List<Car> getCars() {
        return cars;
    }

    public void setCars(List<Car> cars) {
        this.cars = cars;
    }

    public void setPlaceNearA(PoiPojo placeNearA) {
        // A null argument is ignored, so an earlier choice is kept.
        if (placeNearA != null) this.placeNearA = placeNearA;
    }

    public void setPlaceNearB(PoiPojo placeNearB) {
        if (placeNearB != null) this.placeNearB = placeNearB;
    }

    public List<PoiPojo> getPlacesA() {
        return getPlacesWith(placeNearA);
    }

    public List<PoiPojo> getPlacesB() {
        return getPlacesWith(placeNearB);
    }

    private List<PoiPojo> getPlacesWith(PoiPojo near) {
        if (near == null) {
            // With no near place, the stored list itself is returned, not a changed list.
            return places;
        } else {
            return PlaceListFormatterUtils.updateNearMeInList(places, near);
        }
    }
}
