/*
 * Runs a check-in sync and, while the scan tabs fragment is resumed, reposts the fragment's
 * refreshTask after 30 seconds; once resumed is false the chain stops.
 */
package com.melvovio.app.modules.checkin;

import com.melvovio.app.modules.checkin.data.CheckinSyncTask;

class AutoRefreshRunnable implements Runnable {
    final ScanTabsFragment fragment;

    AutoRefreshRunnable(ScanTabsFragment scanTabsFragment) {
        fragment = scanTabsFragment;
    }

    public void run() {
        if (fragment.resumed) {
            new CheckinSyncTask(fragment.getContext()).execute();
            fragment.handler.postDelayed(fragment.refreshTask, 30 * 1000);
        }
    }
}
