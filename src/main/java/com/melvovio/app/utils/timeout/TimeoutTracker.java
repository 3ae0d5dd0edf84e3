package com.melvovio.app.utils.timeout;

import com.melvovio.app.TCApplication;

/**
 * Records in the TimeoutStore that an event's idle timer ran out.
 */
public class TimeoutTracker {

	/** Stores the time the timer (key) of that event finished. */
	public static void finish(String eventId, String key) {
		TimeoutStore.prefs(TCApplication.getInstance()).edit()
				.putLong("finished_" + eventId, System.currentTimeMillis())
				.putString("key_" + eventId, key)
				.commit();
	}
}
