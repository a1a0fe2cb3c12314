/*
 * Holds a point of interest: id, category key, name, address, coordinates and creation time. It is
 * built from values or from a database row, and the row constructor also splits a secondary name
 * out of the address into addressSub, which getNameForDisplay appends to the name. addressSub is
 * derived only during cursor construction, so later setAddress calls do not update it.
 */
package com.selletra.pro.db.pojo;

import android.database.Cursor;

public class PoiPojo {

    private long id;
    private String categoryKey;
    private CharSequence name;
    private CharSequence address;
    /**
     * Starts as empty text, so when no secondary part exists getNameForDisplay adds only a space,
     * which trim removes.
     */
    private String addressSub = "";

    private double latitude;

    private double longitude;

    private long dateCreated;

    /**
     * For subclasses; every field keeps its default.
     */
    protected PoiPojo() {
    }

    public PoiPojo(long id) {
        this.id = id;
    }

    public PoiPojo(long id, CharSequence name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The cursor must be positioned on a row holding every poiPlace column read below, or
     * getColumnIndexOrThrow throws IllegalArgumentException. prepareAddName runs last because it
     * reads address.
     */
    public PoiPojo(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor cannot be null");
        }
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("poiPlaceName"));
        address = cursor.getString(cursor.getColumnIndexOrThrow("poiPlaceAddress"));
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("poiPlaceLatitude"));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("poiPlaceLongitude"));
        categoryKey = cursor.getString(cursor.getColumnIndexOrThrow("poiPlaceCategoryKey"));
        dateCreated = cursor.getLong(cursor.getColumnIndexOrThrow("poiPlaceDate"));
        prepareAddName();
    }

    @Override
    public String toString() {
        return "PoiPojo{" +
                "id=" + id +
                ", categoryKey='" + categoryKey + '\'' +
                ", name=" + name +
                ", address=" + address +
                ", addressSub='" + addressSub + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", dateCreated=" + dateCreated +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public void setAddress(CharSequence address) {
        this.address = address;
    }

    public String getAddressSub() {
        return addressSub;
    }

    public void setAddressSub(String addressSub) {
        this.addressSub = addressSub;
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

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Joins name and addressSub with a space and trims both ends: name Shop with an empty
     * addressSub gives Shop, and with addressSub Gate 2 gives Shop Gate 2.
     */
    public String getNameForDisplay() {
        String result = name + " " + addressSub;
        return result.trim();
    }

    // The part of the address after ';' is used as an additional name
    protected void prepareAddName() {
        // String.valueOf turns a null address into the text null, which has no ';'. Only the
        // second part is kept: Main St;Gate 2 gives Gate 2, and a;b;c gives b. The input a; splits
        // into one part because trailing empty strings are dropped, so addressSub stays as it was.
        // address itself is not shortened.
        String[] arr = String.valueOf(address).split(";");
        if (arr.length >= 2) {
            addressSub = arr[1];
        }
    }

}
