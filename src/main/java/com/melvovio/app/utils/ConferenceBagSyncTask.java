package com.melvovio.app.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Pushes the unsynced favourites (the conference bag) to the personal programme API, then tells the
 * handler that the sync has ended.
 */
final class ConferenceBagSyncTask implements Runnable {
	final Context context;
	final Handler handler;

	ConferenceBagSyncTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		new PersonalProgrammeSyncTask(context).run();
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
