/*
 * Sync callback for CheckinOverviewFragment. When a sync finishes, it refreshes the overview's
 * counts, and also the count on the first tab's fragment when that fragment is a
 * CheckinDashboardFragment.
 */
package com.melvovio.app.modules.checkin;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.melvovio.app.callbacks.SyncCallback;

class CheckinTabsRefreshListener implements SyncCallback { final CheckinOverviewFragment fragment;
    CheckinTabsRefreshListener(CheckinOverviewFragment fragment) { this.fragment = fragment; }

    @Override
    public void onSyncStarted() {
        ProgressDialog loadingDialog = fragment.loadingDialog;
    }

    @Override
    public void onSyncFinished() {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {

        }
        fragment.updateCounts();
        // The size check guards against an empty tab list, and only the tab at index 0 is
        // examined.
        if (fragment.tabs.size() > 0) {
            Fragment dashFragment = fragment.tabs.get(0).fragment;
            if (dashFragment instanceof CheckinDashboardFragment) {
                ((CheckinDashboardFragment)dashFragment).updateCheckinCount();
            }
        }
    }

    @Override
    public void onSyncFailed(String s) {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {

        }
    }
}
