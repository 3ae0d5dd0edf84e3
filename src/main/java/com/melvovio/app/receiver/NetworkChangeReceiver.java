/*
 * Listens for connectivity broadcasts, re-announces the new state under an app-specific action,
 * and while the device is online starts every pending upload path in turn: a background sync
 * thread, form submissions, registrant deletion, the pending-sync queue and check-ins.
 * isSyncComplete lets other code ask whether all of those queues are drained.
 */
package com.melvovio.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.melvovio.app.modules.pendingsync.PendingSyncQueue;
import com.melvovio.app.modules.backgroundsync.BackgroundSyncThread;
import com.melvovio.app.modules.formsubmission.FormSubmissionSync;
import com.melvovio.app.modules.registrant.tasks.DeleteRegistrantTask;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

	/**
	 * Suffixes joined to the package name with a dot, e.g. <package>.network_changed_connected, to
	 * form the action of the re-broadcast.
	 */
	public static String connectedAction = "network_changed_connected";
	public static String disconnectedAction = "network_changed_disconnected";

	public static boolean isNetworkConnected(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Having no active network at all counts as offline.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Adds up five pending counts, including unsynced leads, unsynced check-ins and the pending
	 * queue for the current event; returns true only when the total is zero.
	 */
	public static boolean isSyncComplete(Context context) {
		int remaining = 0;

		remaining += DatabaseHelper.count("formsubmission");
		remaining += new FormSubmissionSync().getPendingCount();
		remaining += DatabaseHelper.queryWhereOrdered("leads", "synced", "0").size();
		remaining += new PendingSyncQueue().countPending(EventSession.getInstance().getEventId());
		remaining += DatabaseHelper.queryWhereOrdered("checkins", "synced", "0").size();

		return remaining == 0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;

		boolean online = isNetworkConnected(context);

		if (context != null) {
			Intent i = new Intent(context.getPackageName() + "." + (online ? connectedAction : disconnectedAction));
			context.sendBroadcast(i);
		}

		// A disconnect stops after the broadcast, so none of the sync steps below run without a
		// connection.
		if (!online) return;

		DatabaseHelper.getInstance(context);
		new BackgroundSyncThread(context).start();

		FormSubmissionSync formSubmissionSync = new FormSubmissionSync();
		formSubmissionSync.syncPending(context);

		DeleteRegistrantTask.execute(context, null, 65);

		PendingSyncQueue queue = new PendingSyncQueue();
		queue.flush();

		com.melvovio.app.modules.checkin.data.CheckinSyncHelper.synchronize(context, false);
	}
}
