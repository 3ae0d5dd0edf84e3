package com.melvovio.app.modules.backgroundsync;

import android.content.Context;

import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.PersonalProgram;

/**
 * Reloads the current event's personal programme once the device is back online.
 */
public class BackgroundSyncThread extends Thread {

	private final Context context;

	public BackgroundSyncThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String eventId = EventSession.getInstance().getEventId();
		if (context != null && eventId != null) {
			PersonalProgram.startSyncThread(context, eventId);
		}
	}
}
