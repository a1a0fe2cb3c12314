/*
 * Lists the virtual readings, each with an id, display name, unit, standard key and an attached
 * command. Each constant is a single shared instance, so a custom key or command set at runtime is
 * what every later caller sees.
 */
package com.selletra.pro.command.virtual;

import com.selletra.pro.command.external.ExternalVirtualCommand;

public enum VirtualData {
    MAF(1, "MAF","g/sec", "0110", null),
    SPEED(2, "SPEED", "km/h", "010D", null),
    HV_AMPS(3, "HV_AMPS", "A", "222414", null),
    HV_VOLTS(4, "HV_VOLTS", "V", "222429", null);

    public static String BUNDLE_KEY = "VirtualData";

    int id;
    String name;
    String unit;
    /**
     * Stays null for every constant until setObdCustomKey is called, because the constructor never
     * sets it.
     */
    String obdStandardKey;
    String obdCustomKey;
    ExternalVirtualCommand data;


    VirtualData(int id, String name, String unit, String obdKey, ExternalVirtualCommand data) {
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.obdStandardKey = obdKey;// standard of pid
        this.data = data;// pid data
    }

    public void setObdCustomKey(String obdCustomKey) {
        this.obdCustomKey = obdCustomKey;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public ExternalVirtualCommand getData() {
        return data;
    }

    public void setData(ExternalVirtualCommand data) {
        this.data = data;
    }

    public String getObdKey(){
        // Prefers a non-empty custom key; for SPEED with a custom key of null or "", this returns
        // "010D".
        return obdCustomKey != null && obdCustomKey.length() > 0 ? obdCustomKey : obdStandardKey;
    }
}
