/*
 * Holds one trip record: creation time, local and global car ids, two PlacePointModel endpoints,
 * and distance, maf, duration and coordinate values. toString writes the object as pretty-printed
 * Gson JSON between two marker lines, and fromString reads that text back, so the string form
 * works as a round-trip format.
 */
package com.selletra.pro.gui.custom_economy.model;

import android.support.annotation.Nullable;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CustomEconomyModel {

    private long creationTime;
    private long carIdLocal;
    private long carIdGlobal;
    private PlacePointModel placeA;
    private PlacePointModel placeB;
    private double distance;
    private double maf;
    private double duration;
    private double latitude;
    private double longitude;

    public CustomEconomyModel(long creationTime,
                              long carIdLocal,
                              long carIdGlobal,
                              PlacePointModel placeA,
                              PlacePointModel placeB,
                              double distance,
                              double maf,
                              double duration,
                              double latitude,
                              double longitude) {
        this.creationTime = creationTime;
        this.carIdLocal = carIdLocal;
        this.carIdGlobal = carIdGlobal;
        this.placeA = placeA;
        this.placeB = placeB;
        this.distance = distance;
        this.maf = maf;
        this.duration = duration;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The marker lines let fromString find the JSON inside longer text. Each call writes a log
     * line through FirebaseCrash, and the nested place models are serialized with the object.
     */
    @Override
    public String toString() {
        String result = "***GSON***\n";
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        FirebaseCrash.log("toJson CustomEconomyModel");
        result += gson.toJson(this) + "\n";
        result += "***GSON***\n";
        return result;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getCarIdLocal() {
        return carIdLocal;
    }

    public void setCarIdLocal(long carIdLocal) {
        this.carIdLocal = carIdLocal;
    }

    public long getCarIdGlobal() {
        return carIdGlobal;
    }

    public void setCarIdGlobal(long carIdGlobal) {
        this.carIdGlobal = carIdGlobal;
    }

    public PlacePointModel getPlaceA() {
        return placeA;
    }

    public void setPlaceA(PlacePointModel placeA) {
        this.placeA = placeA;
    }

    public PlacePointModel getPlaceB() {
        return placeB;
    }

    public void setPlaceB(PlacePointModel placeB) {
        this.placeB = placeB;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getMaf() {
        return maf;
    }

    public void setMaf(double maf) {
        this.maf = maf;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns null instead of throwing on any RuntimeException: a null source, missing markers, or
     * JSON that Gson cannot parse.
     */
    @Nullable
    public static CustomEconomyModel fromString(String source) {
        CustomEconomyModel result = null;
        try {
            String sep = "***GSON***\n";
            // The marker is 11 characters long. With no marker, from is -1 + 11 = 10 and to is -1,
            // so substring throws and the result is null. With a single marker at index i, from is
            // i + 11, which is past to = i, which also throws.
            int from = source.indexOf(sep) + sep.length();
            int to = source.lastIndexOf(sep);
            String json = source.substring(from, to);
            // A plain Gson instance reads the pretty-printed form, because the layout whitespace
            // does not matter to the parser.
            result = new Gson().fromJson(json, CustomEconomyModel.class);
        } catch (RuntimeException e) {
        }
        return result;
    }
}
