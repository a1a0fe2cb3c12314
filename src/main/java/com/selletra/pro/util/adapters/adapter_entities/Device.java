/*
 * Describes a connection target (Bluetooth, BLE, Wi-Fi or GPS) by name, address and type code, and
 * decides whether its name looks like a supported adapter. Addresses are cut to 17 characters on
 * construction. Two static factories build the GPS and current-unknown-Wi-Fi entries. equals and
 * hashCode treat all GPS devices as one and key the others by address and type, so instances can
 * be deduplicated in hashed collections.
 */
package com.selletra.pro.util.adapters.adapter_entities;

import java.io.Serializable;

public class Device implements Serializable {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_BT = 1;
    public static final int TYPE_BLE = 2;
    public static final int TYPE_WIFI = 3;
    public static final int TYPE_GPS = 4;

    public static final String CURRENT_UNKNOWN_WIFI_NETWORK = "current_wifi";

    /**
     * isSuitable matches these case-insensitively as substrings of the device name for every type
     * except BLE; for example "OBDII Scanner" matches "obd".
     */
    public static final String[] SUITABLE_NAMES = {
        "obd", "kiwi", "v-link", "chx", "vlink", "viecar",
        "LONAUTO", "cbt", "vgate", "KONNWEI", "elm327", "autocom", "ROADGID",
        "PP2145", "iDiagnose", "BDII", "nx3014", "cafu", "spider",
        "maxiscan", "SCANMATIK", "MOBILSCAN", "CARKIT", "cafu",
        "csr", "EIII_MASTER", "ScanTool", "scan tool"};

    /**
     * The shorter list that isSuitable consults instead when the type is TYPE_BLE.
     */
    public static final String[] SUITABLE_NAMES_BLE = {
        "kiwi", "LONAUTO", "vlink", "v-link", "vgate"};

    private String name;
    private String address;
    private int type;
    private boolean isFromHistory;

    public void setFromHistory(boolean fromHistory) {
        isFromHistory = fromHistory;
    }

    public boolean isFromHistory() {
        return isFromHistory;
    }

    public Device(String name, String address, int type) {
        this.name = name;
        this.address = formatAddress(address);
        this.type = type;
    }

    public static Device gpsDevice() {
        return new Device("GPS", "", Device.TYPE_GPS);
    }

    public static Device unknownNetworkDevice(String networkName) {
        // isCurrentUnknownNetworkDevice tests for this fixed address marker, and the marker is
        // short enough to pass formatAddress unchanged.
        return new Device(networkName, Device.CURRENT_UNKNOWN_WIFI_NETWORK, Device.TYPE_WIFI);
    }

    /**
     * Null and strings of up to 17 characters are returned as they are, while a longer string
     * keeps only its first 17 characters, so a 20-character input loses its last 3. Seventeen is
     * the length of a colon-separated MAC such as "00:11:22:33:44:55".
     */
    private String formatAddress(String address) {
        String result = address;
        if (address != null &&
            address.length() > 16) {
            result = address.substring(0, 17);
        }
        return result;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {

        return address;
    }

    public int getType() {

        return type;
    }

    /**
     * Starts as suitable and turns false when no listed fragment occurs in the lowercased name. A
     * null name never matches, so it is unsuitable unless the type is GPS, which is forced to true
     * afterwards whatever the name. For example, "OBDII" with TYPE_BT matches "obd", but with
     * TYPE_BLE it matches nothing in the shorter list and is rejected.
     */
    public boolean isSuitable() {

        boolean result = true;
        if (getType() == TYPE_BLE) {
            boolean ok = false;
            for (String name : SUITABLE_NAMES_BLE) {
                if (this.name != null &&
                    this.name.toLowerCase().contains(name.toLowerCase())) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                result = false;
            }
        } else {
            boolean ok = false;
            for (String name : SUITABLE_NAMES) {
                if (this.name != null &&
                    this.name.toLowerCase().contains(name.toLowerCase())) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                result = false;
            }
        }


        if (getType() == TYPE_GPS) {
            result = true;
        }

        return result;
    }

    public boolean isCurrentUnknownNetworkDevice() {
        // Calling equals on the constant makes a null address yield false instead of throwing.
        return CURRENT_UNKNOWN_WIFI_NETWORK.equals(address);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null &&
            obj instanceof Device) {
            String currentAddress = getAddress();
            String objAddress = ((Device) obj).getAddress();

            // Any two GPS devices are equal regardless of address; otherwise both address and type
            // must match, and a null address is never equal to anything.
            if (getType() == Device.TYPE_GPS &&
                ((Device) obj).getType() == Device.TYPE_GPS ||
                (currentAddress != null &&
                 currentAddress.equals(objAddress) &&
                 getType() == ((Device) obj).getType())) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // All GPS devices are equal, so they share one hash.
        return type == TYPE_GPS ? TYPE_GPS : 31 * (address != null ? address.hashCode() : 0) + type;
    }

    @Override
    public String toString() {
        return "Device{" +
               "name='" + name + '\'' +
               ", address='" + address + '\'' +
               ", type=" + type +
               '}';
    }
}
