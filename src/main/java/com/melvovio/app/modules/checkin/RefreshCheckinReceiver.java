/*
 * Broadcast receiver that keeps the ScanTabsFragment it was built with and ignores the intent's
 * action and extras, so which broadcasts reach it depends entirely on how it is registered.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshCheckinReceiver extends BroadcastReceiver {
    /**
     * Refreshes the check-in counts whenever a broadcast is received
     */
    final ScanTabsFragment fragment;
    RefreshCheckinReceiver(ScanTabsFragment fragment) { this.fragment = fragment; }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshCounts();
    }
}
