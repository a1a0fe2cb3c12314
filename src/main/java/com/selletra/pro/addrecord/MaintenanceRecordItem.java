/*
 * Holds one maintenance record and moves it between three forms. The first is a database row,
 * through DbEntity's constructor, with price and service count set afterwards. The second is a
 * JSON text wrapped in ***GSON*** marker lines. The third is the full value constructor used when
 * a record is entered. toString and fromString form a pair: toString writes the JSON of the
 * non-transient fields, and fromString cuts out the text between the first and last marker and
 * restores carId from a header, falling back to the default car. getValue and getDescription
 * always return null.
 */
package com.selletra.pro.addrecord;

import android.content.Context;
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

/**
 * Maintenance record that can be built from a database row, from the JSON text made by toString(),
 * or from individual values.
 */
public class MaintenanceRecordItem extends DbEntity {

    /**
     * Transient like in FuelingRecordItem; fromString() restores it from the "carIdLocal:" header.
     */
    private transient long carId = 1; // default value
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private boolean useCurrentLocation;
    private long maintenanceDate;
    private List<MaintenanceServiceItem> maintenanceServiceList;
    /**
     * Mileage is kept as text. DBInterface.getCurrentOdometerValue parses it with
     * Double.parseDouble and skips a value that does not parse.
     */
    private String mileage;
    private String comment;
    private List<String> photoFilePaths;
    private String currency;
    /**
     * Filled from the database row only: the sum of the service prices and their number.
     */
    private transient double price;
    private transient int serviceCount;

    public MaintenanceRecordItem(long id, CommonPojo commonPojo) {
        super(id, commonPojo);
    }

    /**
     * The given lists are kept as they are, not copied. price and serviceCount stay 0 here,
     * because only database rows fill them.
     */
    public MaintenanceRecordItem(double latitude, double longitude, String name, boolean useCurrentLocation,
                                 long maintenanceDate, List<MaintenanceServiceItem> maintenanceServiceList,
                                 String mileage, String comment, String address, List<String> photoFilePaths,
                                 long carId, String currency) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.useCurrentLocation = useCurrentLocation;
        this.maintenanceDate = maintenanceDate;
        this.maintenanceServiceList = maintenanceServiceList;
        this.mileage = mileage;
        this.comment = comment;
        this.address = address;
        this.photoFilePaths = photoFilePaths;
        this.carId = carId;
        this.currency = currency;
    }

    /**
     * Same markers as FuelingRecordItem, which fromString() looks for. carId is left out because
     * it is transient.
     */
    @Override
    public String toString() {
        String result = "***GSON***\n";
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();
        FirebaseCrash.log("toJson MaintenanceRecordItem");
        // Gson skips transient fields, so the JSON holds neither carId nor price and serviceCount.
        // Pretty printing spreads the object over several lines between the two markers.
        result += gson.toJson(this) + "\n";
        result += "***GSON***\n";
        return result;
    }

    /**
     * Returns null when the text cannot be parsed.
     */
    @Nullable
    public static MaintenanceRecordItem fromString(Context context, String data) {
        MaintenanceRecordItem item;
        try {
            // The car id is read first because it lives in a header outside the JSON. When the tag
            // is missing, the default car id is used.
            long defaultId = CarUtils.getDefaultCarId(context);
            long carId = FileManager.getHeaderValueByTag(data, "carIdLocal:", defaultId);

            String delimiter = "***GSON***\n";
            // For "carIdLocal:3\n***GSON***\n{...}\n***GSON***\n", the body starts right after the
            // first marker and ends before the last one, so obj is "{...}\n". With no marker, or
            // with only one, the start index lies past the end index and substring throws.
            int headerLength = data.indexOf(delimiter) + delimiter.length();
            int endPos = data.lastIndexOf(delimiter);
            String obj = data.substring(headerLength, endPos);
            Gson gson = new Gson();
            item = gson.fromJson(obj, MaintenanceRecordItem.class);
            // carId is transient and absent from the JSON, so it is set from the header after Gson
            // has built the object.
            item.setCarId(carId);
        } catch (RuntimeException e) {
            item = null;
        }
        return item;
    }

    @Nullable
    public LatLng getPosition() {
        // Either coordinate being exactly 0 counts as "no location", as in FuelingRecordItem.
        if (latitude != 0 && longitude != 0) {
            return new LatLng(latitude, longitude);
        } else {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getAddress() {
        return address;
    }

    public String getCurrency() {
        return currency;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMileage() {
        return mileage;
    }

    public long getCarId() {
        return carId;
    }

    public long getMaintenanceDate() {
        return maintenanceDate;
    }

    public List<String> getPhotoFilePaths() {
        return photoFilePaths;
    }

    public List<MaintenanceServiceItem> getMaintenanceServiceList() {
        return maintenanceServiceList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setMaintenanceDate(long maintenanceDate) {
        this.maintenanceDate = maintenanceDate;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    /**
     * Both DbEntity text accessors return null for maintenance records, so callers that show them
     * must handle null.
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
