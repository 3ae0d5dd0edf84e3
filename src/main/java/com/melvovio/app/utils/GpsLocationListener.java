package com.melvovio.app.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Takes the first GPS fix for the owning LocationHelper: stops both providers' updates and
 * delivers the fix.
 */
final class GpsLocationListener implements LocationListener {
	final LocationHelper owner;

	GpsLocationListener(final LocationHelper locationHelper) {
		owner = locationHelper;
	}

	@Override
	public void onLocationChanged(Location location) {
		owner.locationManager.removeUpdates(this);
		owner.locationManager.removeUpdates(owner.networkListener);
		owner.deliverLocation(location);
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
}
