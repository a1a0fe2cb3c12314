/*
 * Offers the phone's own GPS speed, accuracy and altitude as sensor-type commands. The constructor
 * fills a list and an id-keyed map once, lookups read those two collections, and clearAll empties
 * both.
 */
package com.selletra.pro.storageCommand;

import android.content.Context;
import android.location.LocationManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.sensors.GPSAccuracy;
import com.selletra.pro.command.sensors.GPSAltitude;
import com.selletra.pro.command.sensors.GPSSpeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportInternalSensors implements ISupportListCommand{

    /**
     * getList() hands out this same list, so callers see the effect of a later clearAll.
     */
    private final ArrayList<IDynamicBaseCMD> listSensors = new ArrayList<>();
    private final HashMap<String, IDynamicBaseCMD> mapSensors = new HashMap<>();
    public SupportInternalSensors(Context context){

        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        // Failures such as a null LocationManager are swallowed, which leaves the collections as
        // far as they were filled, usually empty.
        try {
            // This is checked once, so turning GPS on after construction does not add the sensors.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                listSensors.add(new GPSSpeed());
                listSensors.add(new GPSAccuracy());
                listSensors.add(new GPSAltitude());
                for (IDynamicBaseCMD item : listSensors) {
                    mapSensors.put(item.getId(), item);
                }
            }
        } catch (Exception exc) {
        }
    }
    /**
     * Leaves both collections empty, so every lookup finds nothing.
     */
    public SupportInternalSensors(){
    }
    @Override
    public ArrayList<IDynamicBaseCMD> getList() {
        return listSensors;
    }

    @Override
    public IDynamicBaseCMD getBase(String cmdId) {
        return mapSensors.get(cmdId);
    }

    @Override
    public OBDCardoctorApplication.TypeCmd getType() {
        return OBDCardoctorApplication.TypeCmd.SensorCmd;
    }

    @Override
    public List<IDynamicBaseCMD> getList(List<String> logCmdList) {

        // Keeps the order of logCmdList and skips unknown ids, and a repeated id gives a repeated
        // command. Example: ["x", GPSSpeed's id] yields [GPSSpeed].
        ArrayList<IDynamicBaseCMD> commands = new ArrayList<>();
        for (String cmdId : logCmdList) {
            if(mapSensors.containsKey(cmdId))
            commands.add(mapSensors.get(cmdId));
        }
        return commands;
    }

    @Override
    public List<IDynamicBaseCMD> getFullList(List<String> logCmdList) {

        return getList(logCmdList);
    }

    @Override
    public void clearAll() {
        listSensors.clear();
        mapSensors.clear();
    }
}
