/*
 * Caches the device position from GPSTracker and refreshes it no more than once every 30 seconds.
 * All callers share one process-wide instance that holds the application context.
 */
package com.selletra.pro.helper;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;

import com.selletra.pro.listeners.GPSTracker;
import com.selletra.pro.util.Logger;
import com.google.android.gms.maps.model.LatLng;

public class GPSLocationHelper {
    private static final String TAG = GPSLocationHelper.class.getSimpleName();
    private Context mContext;
    private Location mLocation;
    /**
     * Cache lifetime in ms (30 s); a call made inside this window returns the cached location
     * without asking the tracker.
     */
    private static final long GPS_UPDATE_INTERVAL = 1000 * 30;
    private static volatile GPSLocationHelper gpsLocationHelper = null;
    private long mLocationTime = 0;

    private GPSLocationHelper(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Double-checked lazy creation; the context of the first call is the one kept. The field is
     * volatile.
     */
    public static GPSLocationHelper getInstance(Context context) {
        if (gpsLocationHelper == null) {
            synchronized (GPSLocationHelper.class) {
                if (gpsLocationHelper == null) {
                    gpsLocationHelper = new GPSLocationHelper(context);
                }
            }
        }
        return gpsLocationHelper;
    }

    @Nullable
    public LatLng getLastKnownLocation(boolean isNewLocationStack) {
        // The first call always refreshes, because mLocationTime starts at 0. The timestamp is
        // stamped even when the tracker returns null, so callers then get null until the window
        // expires. isNewLocationStack only has an effect on calls that refresh.
        if (System.currentTimeMillis() > mLocationTime + GPS_UPDATE_INTERVAL) {
            GPSTracker gpsTracker = GPSTracker.getInstance(mContext);
            mLocation = gpsTracker.getLocation(isNewLocationStack);
            mLocationTime = System.currentTimeMillis();
            Logger.debug(mContext, TAG, "getLastKnownLocation update value");
        }
        if (mLocation != null) {
            // Builds a new LatLng on every call from the cached Location.
            return new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        }
        return null;
    }
}
