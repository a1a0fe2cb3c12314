/*
 * Gson model of one place in a search result, holding its name, location and geometry.
 */
package com.selletra.pro.gui.activity.expenses.model;

import com.selletra.pro.util.Geometry;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so a place can be stored in an Intent extra or a Bundle.
 */
public class PlaceApiPojo implements Serializable{
    private String name ;
    /**
     * Gson fills this field from the JSON key "vicinity"; name and geometry are read under their
     * own field names.
     */
    @SerializedName("vicinity")
    private String address;
    private Geometry geometry;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public String toString() {
        return "PlaceApiPojo{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", geometry=" + geometry +
                '}';
    }
}
