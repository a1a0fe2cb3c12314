/*
 * Holds one fueling entry (volume, price, currency, mileage, position, fuel type, photos) and
 * converts it between a database cursor row, a text block, and plain getters and setters. toString
 * writes pretty-printed JSON between two marker lines. fromString reads the car id from a header
 * tag, then parses the text between the first and last marker back into an object. carId is
 * transient, so it never travels inside the JSON and must be restored from the header or through
 * setCarId.
 */
package com.selletra.pro.addrecord;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.DbEntity;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.car.CarUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class FuelingRecordItem extends DbEntity {

    private boolean fullTank = false;
    /**
     * Transient, so Gson neither writes nor reads it; it stays 1 until setCarId or the full
     * constructor changes it.
     */
    private transient long carId = 1; // default value
    private String name;
    private String Address;
    private double latitude;
    private double longitude;
    private String fuelType;
    /**
     * Volume, price and mileage are kept as strings exactly as stored, so no numeric parsing or
     * validation happens here.
     */
    private String literCount;
    private String literPrice;
    private String currency;
    private String mileage;
    private long date;
    private String comment;
    private boolean useCurrentLocation;
    private List<String> photoFilePaths;

    public FuelingRecordItem(long id, CommonPojo commonPojo) {
        super(id, commonPojo);
    }

    /**
     * Reads each column by name. Comment, useCurrentLocation, photoFilePaths and carId are not
     * read from the row, so they keep their defaults (null, false, null, 1). A missing column
     * gives index -1, and the following get call fails.
     */
    public FuelingRecordItem (Cursor cursor){
        super.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        name = cursor.getString(cursor.getColumnIndex("name"));
        Address = cursor.getString(cursor.getColumnIndex("address"));
        latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        fuelType = cursor.getString(cursor.getColumnIndex("fuel_type"));
        literCount = cursor.getString(cursor.getColumnIndex("volume"));
        literPrice = cursor.getString(cursor.getColumnIndex("liter_price"));
        currency = cursor.getString(cursor.getColumnIndex("currency"));
        // Only the stored value 1 counts as a full tank; 0 or any other number reads as false.
        fullTank = cursor.getInt(cursor.getColumnIndex("is_full_tank")) == 1 ;
        mileage = cursor.getString(cursor.getColumnIndex("mileage"));
        date = cursor.getLong(cursor.getColumnIndex("time"));
    }

    /**
     * The mileage argument is spelled millage here but is stored into mileage; the arguments are
     * not in field order, so match them by name.
     */
    @SuppressWarnings("SameParameterValue")
    public FuelingRecordItem(String name, String comment, String millage, long date, String fuelType, String literCount, double latitude,
                             double longitude, String literPrice, boolean useCurrentLocation,
                             String currency, boolean fullTank, String Address, List<String> photoFilePaths, long carId) {
        this.name = name;
        this.comment = comment;
        this.mileage = millage;
        this.date = date;
        this.fuelType = fuelType;
        this.literCount = literCount;
        this.latitude = latitude;
        this.longitude = longitude;
        this.literPrice = literPrice;
        this.useCurrentLocation = useCurrentLocation;
        this.currency = currency;
        this.fullTank = fullTank;
        this.Address = Address;
        this.photoFilePaths = photoFilePaths;
        this.carId = carId;
    }

    public void setCarId(long id) {
        this.carId = id;
    }

    public long getCarId() {
        return carId;
    }

    @Override
    public String toString() {
        // The same marker opens and closes the JSON, and fromString cuts between its first and
        // last occurrence. Changing the marker text here requires the same change there.
        String result = "***GSON***\n";
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();
        FirebaseCrash.log("toJson FuelingRecordItem");
        result += gson.toJson(this) + "\n";
        result += "***GSON***\n";
        return result;
    }

    /**
     * Any RuntimeException during header lookup, slicing or parsing yields null instead of
     * propagating, so callers must handle a null result.
     */
    @Nullable
    public static FuelingRecordItem fromString(Context context, String data) {
        FuelingRecordItem item;
        try {
            // get car id unique identifier
            long defaultId = CarUtils.getDefaultCarId(context);
            // Falls back to the default car id when the header has no carIdLocal: tag.
            long carId = FileManager.getHeaderValueByTag(data, "carIdLocal:", defaultId);

            String delimiter = "***GSON***\n";
            // For "hdr\n***GSON***\n{...}\n***GSON***\n", the first marker is at 4, so the body
            // starts at 4 + 11 = 15, and endPos points at the second marker. If the marker is
            // absent, or appears only once, endPos falls before the start, substring throws, and
            // the result is null.
            int headerLength = data.indexOf(delimiter) + delimiter.length();
            int endPos = data.lastIndexOf(delimiter);
            String obj = data.substring(headerLength, endPos);
            Gson gson = new Gson();
            // Gson returns null for an empty body; the following setCarId call then throws, which
            // the catch turns into a null result.
            item = gson.fromJson(obj, FuelingRecordItem.class);
            // Required because carId is transient and so is absent from the parsed JSON.
            item.setCarId(carId);
        } catch (RuntimeException e) {
            item = null;
        }
        return item;
    }

    @Nullable
    public LatLng getPosition() {
        // A zero in either coordinate is treated as no position. A point exactly on the equator or
        // the prime meridian therefore also returns null.
        if (latitude != 0 && longitude != 0) {
            return new LatLng(latitude, longitude);
        } else {
            return null;
        }
    }

    public String getComment() {
        return comment;
    }

    public String getMileage() {
        return mileage;
    }

    public long getDate() {
        return date;
    }

    public String getLiterCount() {
        return literCount;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getLiterPrice() {
        return literPrice;
    }

    public String getName() {
        return name;
    }

    public boolean isUseCurrentLocation() {
        return useCurrentLocation;
    }

    public String getCurrency() {
        return currency;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public boolean isFullTank() {
        return fullTank;
    }

    public String getAddress() {
        return Address;
    }

    public List<String> getPhotoFilePaths() {
        return photoFilePaths;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMileage(String millage) {
        this.mileage = millage;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setLiterCount(String literCount) {
        this.literCount = literCount;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLiterPrice(String literPrice) {
        this.literPrice = literPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setUseCurrentLocation(boolean useCurrentLocation) {
        this.useCurrentLocation = useCurrentLocation;
    }

    public void setFullTank(boolean fullTank) {
        this.fullTank = fullTank;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setPhotoFilePaths(List<String> photoFilePaths) {
        this.photoFilePaths = photoFilePaths;
    }

    /**
     * Always returns null, and getDescription below does the same.
     */
    @Override
    public String getValue() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
