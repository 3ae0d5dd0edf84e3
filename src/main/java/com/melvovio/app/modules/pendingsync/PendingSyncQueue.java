package com.melvovio.app.modules.pendingsync;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.favorites2.DiscoverViewModel;
import com.melvovio.app.utils.WebApi;

/**
 * The favourites that still have to be sent to the personal programme API.
 */
public class PendingSyncQueue {

	/** The favourites not yet synced (the favourites table is not kept per event). */
	public int countPending(String eventId) {
		return DiscoverViewModel.getUnsynced().size();
	}

	/** Sends the pending favourites in the background when online. */
	public void flush() {
		if (TCApplication.getAppContext() != null) {
			WebApi.startSync(TCApplication.getAppContext());
		}
	}
}
