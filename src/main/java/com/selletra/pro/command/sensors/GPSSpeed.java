/*
 * Reports vehicle speed from the location in a GPSResponse, converting Location's meters per
 * second to kilometers per hour before storing it. getResult unwraps the location and stamps unit
 * and name. getUnit, getMaxValue and getMinValue each read the global BaseContext.unit_distance on
 * every call and keep no state here. So the label and gauge range switch to miles per hour as soon
 * as that setting changes.
 */
package com.selletra.pro.command.sensors;

import android.location.Location;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.command.response.GPSResponse;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.converter.MetricsUnitConverter;

public class GPSSpeed extends DynamicBaseGPS {
    public static final String CMD_ID = "gspd";

    @Override
    public OBDResponse getResult(OBDResponse obdResponse) {
        if(obdResponse instanceof GPSResponse){
            GPSResponse gpsResponse = (GPSResponse)obdResponse;
            // Input that is not a GPSResponse returns null below, and a null location throws
            // inside getValue.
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
        // m/s to km/h
        double speedKmH = (location.getSpeed()*3.6D);
        cmdResult.setNumericResult(speedKmH);
        cmdResult.setDoubleFormatter("###");
        cmdResult.setDoubleFormatterConstLen("000");

        // The raw string carries the unconverted m/s speed, not speedKmH.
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
    public double getMaxValue() {
        // unit_distanceMi selects miles: the 200 km/h gauge maximum is converted to about 124
        // mi/h. Any other value keeps km/h.
        switch (BaseContext.unit_distance){
            // Case labels require unit_distanceMi and unit_distanceKm to be compile-time
            // constants. The km branch and the default branch behave the same.
            case BaseContext.unit_distanceMi:
                return MetricsUnitConverter.convert(super.getMaxValue(), MetricsUnitConverter.Units.KILOMETERS, MetricsUnitConverter.Units.MILES);
            case BaseContext.unit_distanceKm:
                return super.getMaxValue();
            default:
                return super.getMaxValue();
        }
    }

    @Override
    public double getMinValue() {
        // Mirrors getMaxValue and converts the inherited minimum of 0 when miles are selected, so
        // both ends of the gauge share one unit.
        switch (BaseContext.unit_distance){
            case BaseContext.unit_distanceMi:
                return MetricsUnitConverter.convert(super.getMinValue(), MetricsUnitConverter.Units.KILOMETERS, MetricsUnitConverter.Units.MILES);
            case BaseContext.unit_distanceKm:
                return super.getMinValue();
            default:
                return super.getMinValue();
        }
    }
    @Override
    public String longDesc() {
        return "GPS speed";
    }

    @Override
    public String shortDesc() {
        return "Speed";
    }

    @Override
    public String getId() {
        return CMD_ID;
    }

    @Override
    public String getDesc() {
        return "GPS speed";
    }

    @Override
    public String getUnit() {
        // Must stay consistent with getMaxValue and getMinValue: unit_distanceMi gives mi/h, anything else gives
        // km/h.
        switch (BaseContext.unit_distance){
            case BaseContext.unit_distanceMi:
                return "mi/h";
            case BaseContext.unit_distanceKm:
                return "km/h";
            default:
                return "km/h";
        }
    }
}
