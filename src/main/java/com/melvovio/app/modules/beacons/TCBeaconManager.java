package com.melvovio.app.modules.beacons;

import android.app.Activity;
import android.content.Context;

/**
 * The app's single beacon manager. It is created on first use, from the launcher, and is bound to
 * the application context so it outlives the activity that asked for it.
 */
public class TCBeaconManager {
	private static TCBeaconManager instance;

	private final Context context;

	private TCBeaconManager(Context context) {
		this.context = context;
	}

	public static synchronized TCBeaconManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new TCBeaconManager(activity.getApplicationContext());
		}
		return instance;
	}
}
