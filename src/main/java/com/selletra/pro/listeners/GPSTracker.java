/*
 * Keeps one shared location-update subscription and passes each new fix to the registered
 * Messenger and LocationChangeLsn subscribers. getInstance lazily creates a single instance on the
 * application context. Adding a subscriber starts updates through getLocation when no
 * LocationManager is held, and removing the last subscriber of both kinds stops them. getLocation
 * picks the best enabled provider, requests updates using the minimum time and distance from
 * default shared preferences, and seeds the cached location with the most accurate last known fix.
 * onLocationChanged forwards each non-null fix to both sets and to AnalyticContext.
 */
package com.selletra.pro.listeners;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.io.MessengerIO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class GPSTracker implements LocationListener{

	private final Context mContext;
	private boolean isProviderEnabled = false;
	private boolean canGetLocation = false;
	private Location location;
	private double latitude;
	private double longitude;
	protected LocationManager locationManager;
	private final long minTime;
	private final float minDistance;
	private static GPSTracker gpsTracker;
	/**
	 * The message code sent to each Messenger with a new location.
	 */
	public final static int NEW_LOCATION = 23;
    private String responceString;
	private Set<Messenger> messengerSet = new HashSet<>();
	private Set<LocationChangeLsn> listenerSet = new HashSet<LocationChangeLsn>();


    public GPSTracker(Context context) {
        this.mContext = context;

		// Both values are read once, at construction; with the defaults of 0, updates are
		// requested as often as the provider delivers them.
		minTime = PreferenceManager
				.getDefaultSharedPreferences(mContext).getLong("min_update_time", 0);
		minDistance = PreferenceManager.
                getDefaultSharedPreferences(mContext).getFloat("min_update_distance", 0);
    }

	public void stopImmediately() {
		if (locationManager != null) {
			locationManager.removeUpdates(GPSTracker.this);
		}
		// A null manager marks the tracker as stopped, so the next addMessenger call requests
		// updates again.
		locationManager = null;

	}

	public void stopIfPossible() {
		if (messengerSet.size() == 0 && listenerSet.size() == 0) {

			stopImmediately();
		}
	}

	public static GPSTracker getInstance(Context context) {
		if (gpsTracker == null) {
			// Keeping the application context stops the singleton from holding on to whatever
			// context the first caller passed.
			gpsTracker = new GPSTracker(context.getApplicationContext());
		}
		return gpsTracker;

	}
	
	/**
	 * Counts subscribers of both kinds together.
	 */
	public int getMessengersSize(){
		return messengerSet.size() + listenerSet.size();
	}
	
	public void addMessenger(Messenger repTo) {

        if (locationManager == null) {
            getLocation(true);
        }
		messengerSet.add(repTo);
	}

	public void removeCause(Messenger m) {
		messengerSet.remove(m);
		if(listenerSet.size() == 0 && messengerSet.size() == 0) {
			stopImmediately();
		}
	}
	
	public void addMessenger(LocationChangeLsn repTo) {

        if (locationManager == null) {
            getLocation(true);
        }
		listenerSet.add(repTo);
	}

	public void removeCause(LocationChangeLsn m) {
        listenerSet.remove(m);
		if(listenerSet.size() == 0 && messengerSet.size() == 0) {
			stopImmediately();
		}
	}

	@Nullable
	public Location getLocation(boolean registerLocation) {

		// Without either location permission this returns null and requests no updates.
		if (ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		} else {
			try {
				LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				criteria.setSpeedAccuracy(Criteria.ACCURACY_LOW);
				// Only enabled providers are considered; low speed accuracy is the only criterion
				// set.
				String bestProvider = manager.getBestProvider(criteria, true);
                if (bestProvider != null) {
                    isProviderEnabled = manager.isProviderEnabled(bestProvider);
                }

				if (isProviderEnabled) {
					this.canGetLocation = true;
						manager.requestLocationUpdates(
								bestProvider,
								minTime,
								minDistance, this);
						// The manager is saved only after updates were requested, and
						// stopImmediately later unregisters through it.
						locationManager = manager;
						this.location = getLastKnownLocation(locationManager);

						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
                            AnalyticContext.getInstance().updateDataLayer(mContext, location);

                        }
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return location;
	}

	/**
	 * Scans the last known fix of every provider and keeps the one with the smallest accuracy
	 * radius, so a 5 m fix beats a 20 m fix. Returns null when there is no fix or no permission.
	 */
	private Location getLastKnownLocation(LocationManager locationManager) {
		List<String> providers = locationManager.getAllProviders();

		Location bestLocation = null;

		if(ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{

		}
		else
        {
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {

                    bestLocation = l;
                }
            }

        }
		return bestLocation;
	}

	public boolean isEnable(){
		return isProviderEnabled;
	}

	/**
	 * Refreshes from the cached fix when there is one; otherwise returns the last stored value,
	 * which is 0.0 before any fix.
	 */
	public double getLatitude(){
		if(location != null)
		latitude = location.getLatitude();

		return latitude;
	}

	public double getLongitude(){
		if(location != null)
		longitude = location.getLongitude();

		return longitude;
	}
	
	@Override
	public void onLocationChanged(Location location) {
        responceString = "";

		// Null fixes are ignored; AnalyticContext is updated after all subscribers have been
		// notified.
		if (location != null) {
			for (Messenger m : messengerSet) {
				MessengerIO.sendMsg(mContext, m, null, GPSTracker.NEW_LOCATION, location);
			}

			for (LocationChangeLsn m : listenerSet) {
				m.locationchange(location);
			}
			AnalyticContext.getInstance().updateDataLayer(mContext, location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		
	}

	/**
	 * The callback for in-process subscribers added through addMessenger.
	 */
	public interface LocationChangeLsn{
		void locationchange(Location location);
	}

}
