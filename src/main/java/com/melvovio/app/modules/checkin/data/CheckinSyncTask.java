/*
 * Before the work runs, the callback gets onSyncStarted. Afterwards it gets either onSyncFinished
 * or onSyncFailed, never both. AsyncTask calls all three on the main thread.
 */
package com.melvovio.app.modules.checkin.data;

import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.callbacks.SyncCallback;

/**
 * Runs CheckinSyncHelper.synchronize in the background and reports to the optional callback.
 */
public class CheckinSyncTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final SyncCallback callback;

    public CheckinSyncTask(Context context) {
        this(context, null);
    }

    /**
     * A null context (a detached fragment) makes the task do nothing.
     */
    public CheckinSyncTask(Context context, SyncCallback callback) {
        // Only the application context is kept, so a running task does not hold on to an activity.
        this.context = context == null ? null : context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onSyncStarted();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // wait is true because this already runs off the main thread. The result is false for a
        // null context, no connection, a blank event id, or a failed upload or download.
        return context != null && CheckinSyncHelper.synchronize(context, true);
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        if (callback == null) {
            return;
        }
        if (synced) {
            callback.onSyncFinished();
        } else {
            // The failure hands over a localization key, not display text.
            callback.onSyncFailed("general_alert_message_please_check_your_connection");
        }
    }
}
