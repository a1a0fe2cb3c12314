package com.selletra.pro.gui.custom_economy.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.selletra.pro.db.DBInterface;

/**
 * A start or end point of a custom economy trip: the place, when the car was there and the
 * odometer reading then. It is saved as JSON inside CustomEconomyModel.
 */
public class PlacePointModel {

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private long time;
    private double odometer;

    public PlacePointModel(String name, String address, double latitude, double longitude, long time, double odometer) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.odometer = odometer;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public double getOdometer() {
        return odometer;
    }

    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Records the place as a point of interest of the given category, as the fueling and
     * maintenance records do; a place without a name is not recorded.
     */
    public void trySavePlace(Context context, String category) {
        if (!TextUtils.isEmpty(name)) {
            DBInterface.checkAndInsertPoi(context, category, name, address, time, latitude, longitude);
        }
    }
}
