/*
 * Turns the location carried in a GPSResponse into a reading of its horizontal accuracy radius,
 * labelled with this command's id, name and unit. getResult unwraps the location and adds unit and
 * name. getValue builds the numeric value, the format patterns and a colon-joined raw string. Any
 * response that is not a GPSResponse yields null.
 */
package com.selletra.pro.command.sensors;

import android.location.Location;

import com.selletra.pro.command.response.GPSResponse;
import com.selletra.pro.command.response.OBDResponse;

public class GPSAccuracy extends DynamicBaseGPS {
    public static final String CMD_ID = "gacc";

    @Override
    public OBDResponse getResult(OBDResponse obdResponse) {
        if(obdResponse instanceof GPSResponse){
            GPSResponse gpsResponse = (GPSResponse)obdResponse;
            // A null location makes getValue throw NullPointerException.
            OBDResponse cmdResult = getValue(gpsResponse.getLocation());
            cmdResult.unitDesc = getUnit();
            cmdResult.nameDesc = getDesc();
            return cmdResult;
        }
        return null;
    }

    private OBDResponse getValue(Location location){
        OBDResponse cmdResult = new OBDResponse();
        cmdResult.setCmd(getId());

        // getAccuracy returns a float, and widening it carries float rounding into the double:
        // 4.2f becomes 4.199999809265137.
        cmdResult.setNumericResult((double) location.getAccuracy());
        cmdResult.setDoubleFormatter("###.#");
        cmdResult.setDoubleFormatterConstLen("000.0");

        // The raw form is latitude:longitude:speed:time:altitude:accuracy, with speed in m/s as
        // read, for example 48.1:11.5:3.0:0:520.0:4.2.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(location.getLatitude());
        stringBuilder.append(":");
        stringBuilder.append(location.getLongitude());
        stringBuilder.append(":");
        stringBuilder.append(location.getSpeed());
        stringBuilder.append(":");
        stringBuilder.append(location.getTime());
        stringBuilder.append(":");
        stringBuilder.append(location.getAltitude());
        stringBuilder.append(":");
        stringBuilder.append(location.getAccuracy());
        cmdResult.setRawValueTransport(stringBuilder.toString());
        return cmdResult;
    }

    @Override
    public String longDesc() {
        return "GPS Accuracy";
    }

    @Override
    public String shortDesc() {
        return "Accuracy";
    }

    @Override
    public String getId() {
        return CMD_ID;
    }

    @Override
    public String getDesc() {
        return "GPS Accuracy";
    }

    @Override
    public String getUnit() {
        // Location.getAccuracy() is a radius in meters.
        return "m";
    }
}
