/*
 * Runs a check-in sync with the overview fragment's syncCallback and, while the fragment is
 * resumed, reposts refreshRun on refreshHandler after 30 seconds.
 */
package com.melvovio.app.modules.checkin;

import com.melvovio.app.modules.checkin.data.CheckinSyncTask;

class ScanRefreshRunnable implements Runnable {
    final CheckinOverviewFragment fragment;

    ScanRefreshRunnable(CheckinOverviewFragment detailFragment) {
        fragment = detailFragment;
    }

    public void run() {
        if ((fragment.resumed)) {
            new CheckinSyncTask(fragment.getContext(), fragment.syncCallback).execute();
            fragment.refreshHandler.postDelayed(fragment.refreshRun, 30 * 1000);
        }
    }
}
