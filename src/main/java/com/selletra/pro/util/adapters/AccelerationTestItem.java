/*
 * Holds one acceleration test, either a speed range or a fixed distance, and turns it into a
 * semicolon-separated code and back; the name is not part of the code, so createFromIDCode returns
 * an item with an empty name.
 */
package com.selletra.pro.util.adapters;

public class AccelerationTestItem {
    String name;
    public boolean isDistance = false;
    public int startSpeed;
    public int endSpeed;
    public int distance;
    public boolean isImperial;
    public String idCode;

    public AccelerationTestItem(String _name, int _start, int _end, int _distance, boolean _isImperial){
        name = _name;
        startSpeed = _start;
        endSpeed = _end;
        distance = _distance;
        // A test counts as a distance test only when both speeds are zero.
        if (startSpeed==0 && endSpeed==0){
            isDistance = true;
        }
        isImperial = _isImperial;
    }

    public static AccelerationTestItem createFromIDCode(String id){
        String _name = "";
        boolean _isImperial = false;
        int _distance=0;
        int _startSpeed=0, _endSpeed=60;
        String[] dcode = id.split(";");
        // With fewer than five fields the defaults stay: metric, 0 to 60, distance 0. Field 1, the
        // d/s flag, is never read, because the constructor works out isDistance again from the
        // speeds.
        if (dcode != null && dcode.length > 4){
            // Fields are parsed in order, so a bad number keeps the values parsed before it; for
            // example "m;s;10;x;0" gives start 10 and end 60.
            try {
                _isImperial = dcode[0].equals("i");
                _startSpeed = Integer.parseInt(dcode[2]);
                _endSpeed = Integer.parseInt(dcode[3]);
                _distance = Integer.parseInt(dcode[4]);
            }
            catch (Exception e){

            }
        }
        return new AccelerationTestItem(_name, _startSpeed, _endSpeed, _distance, _isImperial);
    }

    @Override
    public String toString(){
        return name;
    }

    /**
     * Example: an imperial 0-to-60 speed test gives "i;s;0;60;0".
     */
    public String getIDCode(){
        String ret = "";
        ret += isImperial? "i" : "m";
        ret+=";";
        ret += isDistance? "d" : "s";
        ret+=";";
        ret+=Integer.toString(startSpeed);
        ret+=";";
        ret+=Integer.toString(endSpeed);
        ret+=";";
        ret+=Integer.toString(distance);
        return ret;
    }
}
