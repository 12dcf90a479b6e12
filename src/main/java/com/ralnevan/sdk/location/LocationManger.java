/*
 * Registers for network-provider location updates and logs each fix as a location event through
 * Logger. The listener's callbacks run on the main looper. The system is asked for updates no more
 * often than MIN_TIME and only after MIN_DISTANCE of movement.
 */
package com.ralnevan.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralnevan.sdk.util.Logger;

/**
 * Repeating location updates from the system, each logged as an event.
 */
public class LocationManger {
	/**
	 * 15 minutes: 15 × 60 × 1000 = 900000 ms between updates.
	 */
	private static final long MIN_TIME = 15 * 60 * 1000;
	/**
	 * Distance in metres the device must move before a new update.
	 */
	private static final float MIN_DISTANCE = 100;

	public static void startRepeatingUpdate(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
				new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						// Logs the fix as "latitude,longitude", for example "48.1,11.5".
						Logger.event(Logger.LogEvent.RALNEVAN_LOC_UPDATE, "success",
								location.getLatitude() + "," + location.getLongitude());
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				}, Looper.getMainLooper());
	}
}
