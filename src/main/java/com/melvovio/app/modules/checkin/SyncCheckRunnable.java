/*
 * Polls the checkins table through the fragment's delayHandler, posting its syncRun again after
 * 500 ms while any row has synced equal to "0". Once none remain, it rebuilds the activity's
 * options menu.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;

import com.melvovio.app.utils.database.DatabaseHelper;

class SyncCheckRunnable implements Runnable {
    final CheckinOverviewFragment fragment;

    SyncCheckRunnable(CheckinOverviewFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public void run() {
        if(DatabaseHelper.countWhere("checkins","synced","0") > 0) {
            fragment.delayHandler.postDelayed(fragment.syncRun, 500);
        }
        else {
            Activity activity = fragment.getActivity();
            // The fragment may have no activity by then, and in that case the menu refresh is
            // skipped.
            if(activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }
}
