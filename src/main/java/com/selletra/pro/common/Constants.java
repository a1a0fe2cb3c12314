/*
 * Groups the app's shared constants: a preference key, two request codes, realtime database paths,
 * and event name strings.
 */
package com.selletra.pro.common;

public interface Constants {
    String PREF_SHOW_OVERLAY = "overlay_preference";
    int CODE_OPEN_FILE = 25;
    int REMOVE_FILE_REQUEST_CODE = 5;

    interface FirebaseDatabase {
        String ADS_DATA = "advertising";
        String UAADS_CONFIG = "config";
        /**
         * Joins the config node and its child with a slash, giving "config/enableShow".
         */
        String UAADS_CONFIG_SHOW = UAADS_CONFIG + "/enableShow";
    }

    public interface Events {
        String DONE_INIT_PROTOCOL = "DONE_INIT_PROTOCOL";
        String RECONNECT = "RECONNECT";
        String CONNECTIVITY_CHANGE = "CONNECTIVITY_CHANGE";
        String SUBSCRIBERS_FOR_RECORDING_DONE = "SUBSCRIBERS_FOR_RECORDING_DONE";
        String LOCATION_PERMISSION_ACCEPTED = "LOCATION_PERMISSION_ACCEPTED";
    }
}
