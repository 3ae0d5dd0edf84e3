/*
 * Runs a check-in sync and, while the list fragment is resumed, reposts the fragment's refresh
 * runnable after 30 seconds; once resumed is false no further sync is scheduled.
 */
package com.melvovio.app.modules.checkin;

import com.melvovio.app.modules.checkin.data.CheckinSyncTask;

class CheckinRefreshRunnable implements Runnable {
    final CheckinListFragment fragment;

    CheckinRefreshRunnable(CheckinListFragment listFragment) {
        fragment = listFragment;
    }

    public void run() {
        if ((fragment.resumed)) {
            new CheckinSyncTask(fragment.getContext()).execute();
            fragment.handler.postDelayed(fragment.refresh, 30 * 1000);
        }
    }
}
