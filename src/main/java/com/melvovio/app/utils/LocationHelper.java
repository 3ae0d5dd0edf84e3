/*
 * Gets one location fix for a caller. requestLocation registers GPS and network listeners for each
 * enabled provider and starts a 20-second timer. The first fix passed to deliverLocation goes to
 * the callback, which is then cleared and the timer cancelled. If the timer fires first, or no
 * provider is enabled, GetLastLocation removes both listeners and delivers the newer last-known
 * fix, or null if there is none.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {
	LocationManager locationManager;

	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	LocationResult callback;
	Timer timeoutTimer;

	LocationListener gpsListener = new GpsLocationListener(this);
	LocationListener networkListener = new NetworkLocationListener(this);

	public static abstract class LocationResult {
		public abstract void onLocation(Location location);
	}

	/**
	 * Synchronized, and the callback is cleared before it is called, so only the first delivery
	 * reaches the caller; later calls from listeners or the timer do nothing.
	 */
	final synchronized void deliverLocation(final Location location) {
		if (callback != null) {
			LocationResult temp = callback;
			callback = null;
			temp.onLocation(location);
			Timer timer = timeoutTimer;
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	public boolean requestLocation(final Context context, final LocationResult callback) {
		// Replaces any callback from an earlier request that has not yet been answered.
		this.callback = callback;

		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		// If the provider check throws, the flag keeps its previous value, which is false on the
		// first request.
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			/* Do nothing */
		}

		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			/* Do nothing */
		}

		// With no provider enabled, GetLastLocation runs on a new thread; it finds both flags
		// false and delivers null to the callback from that thread.
		if (!gpsEnabled && !networkEnabled) {
			new Thread(new GetLastLocation()).start();
			return false;
		}

		if (gpsEnabled) {
			// A minimum time and distance of 0 ask for updates as often as the provider gives
			// them.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		}

		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
		}

		timeoutTimer = new Timer();
		// The fallback runs after 20000 ms (20 s) on the Timer's own thread; deliverLocation
		// cancels this timer once a fix arrives.
		timeoutTimer.schedule(new GetLastLocation(), 20000);

		return true;
	}

	/**
	 * Picks the newer of the two last-known fixes by getTime. For example, GPS at 1000 ms and
	 * network at 2000 ms delivers the network fix, and equal times also favor the network fix.
	 */
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);

			Location lastGPS = null;
			if (gpsEnabled) {
				lastGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			Location lastNetwork = null;
			if (networkEnabled) {
				lastNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if (lastGPS != null && lastNetwork != null) {
				if (lastGPS.getTime() > lastNetwork.getTime()) {
					deliverLocation(lastGPS);
				} else {
					deliverLocation(lastNetwork);
				}

				return;
			} else if (lastGPS != null) {
				deliverLocation(lastGPS);
			} else if (lastNetwork != null) {
				deliverLocation(lastNetwork);
			} else {
				deliverLocation(null);
			}
		}
	}
}
