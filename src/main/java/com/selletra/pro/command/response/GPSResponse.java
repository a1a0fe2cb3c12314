/*
 * Adds an Android Location to OBDResponse so a position can pass through the same response
 * handling.
 */
package com.selletra.pro.command.response;

import android.location.Location;

public class GPSResponse extends OBDResponse {

    Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
