/*
 * Reports the altitude of the location carried in a GPSResponse, in meters, using the same steps
 * as the accuracy command. getResult unwraps the location and adds unit and name. getValue sets
 * the numeric value, integer-only format patterns and the colon-joined raw string. Input that is
 * not a GPSResponse returns null.
 */
package com.selletra.pro.command.sensors;

import android.location.Location;

import com.selletra.pro.command.response.GPSResponse;
import com.selletra.pro.command.response.OBDResponse;

public class GPSAltitude extends DynamicBaseGPS {
    public static final String CMD_ID = "galt";

    @Override
    public OBDResponse getResult(OBDResponse obdResponse) {
        if(obdResponse instanceof GPSResponse){
            GPSResponse gpsResponse = (GPSResponse)obdResponse;
            // A null location throws NullPointerException inside getValue.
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

        // getAltitude is already a double in meters. A location without altitude reports 0.0,
        // which looks exactly like a real sea-level reading.
        cmdResult.setNumericResult(location.getAltitude());
        cmdResult.setDoubleFormatter("####");
        cmdResult.setDoubleFormatterConstLen("0000");

        // The field order matches the other GPS commands, so altitude sits fifth and accuracy
        // sixth.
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
        return "GPS Altitude";
    }

    @Override
    public String shortDesc() {
        return "Altitude";
    }

    @Override
    public String getId() {
        return CMD_ID;
    }

    @Override
    public String getDesc() {
        return "GPS Altitude";
    }

    @Override
    public String getUnit() {
        return "m";
    }
}
