package com.melvovio.app.utils.timeout;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored data of the idle-session timers: for each event, when its timer last ran out. Kept in a
 * private preferences file, so it outlives the in-memory timers of TCActivity.
 */
public class TimeoutStore {

	private static final String PREFS_NAME = "timeouts";

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Forgets all stored timeout data. */
	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
