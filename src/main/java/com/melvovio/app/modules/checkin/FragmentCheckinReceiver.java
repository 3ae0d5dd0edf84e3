package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the check-in count broadcasts for the attendee check-in list.
 */
class FragmentCheckinReceiver extends BroadcastReceiver {
    final CheckinListFragment fragment;

    FragmentCheckinReceiver(CheckinListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Reads the counters of the list's header again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.getGridView();
    }
}
