/*
 * GPS command that takes no OBD input. putLocation wraps an Android Location in a GPSResponse
 * tagged "gps", and subclasses read that location back in their own getResult. Here getResult
 * returns only an empty OBDResponse. The gauge range is fixed at 0 to 200, and color and tag are
 * plain per-instance fields.
 */
package com.selletra.pro.command.sensors;

import android.location.Location;

import com.selletra.pro.command.AbstractCMD;
import com.selletra.pro.command.response.GPSResponse;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Arrays;
import java.util.List;

public class DynamicBaseGPS extends AbstractCMD {
    public static String cmdGPS = "gps";
    private int color;
    private int tag;
    /**
     * Built once per instance from the value cmdGPS has at construction. Arrays.asList gives a
     * fixed-size list, so adding to what getCmdList returns throws. The GPS subclasses below
     * inherit this one-element list even though they override getId.
     */
    private List<String> list = Arrays.asList(cmdGPS);

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public OBDResponse getResult(OBDResponse obdResponse) {
        return new OBDResponse();
    }

    @Override
    public List<String> getCmdList() {
        return list;
    }

    public OBDResponse putLocation(Location location) {
        GPSResponse gpsResponse = new GPSResponse();
        gpsResponse.setLocation(location);
        gpsResponse.setCmd("gps");
        return gpsResponse;
    }

    @Override
    public String getId() {
        return cmdGPS;
    }

    @Override
    public String getDesc() {
        return "DynamicBaseGPS";
    }

    @Override
    public String getUnit() {
        return "";
    }

    @Override
    public double getMaxValue() {
        return 200D;
    }

    @Override
    public double getMinValue() {
        return 0D;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String longDesc() {
        return "DynamicBaseGPS";
    }

    @Override
    public String shortDesc() {
        return "DynamicBaseGPS";
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public void setTag(int tag) {
        this.tag = tag;
    }
}
