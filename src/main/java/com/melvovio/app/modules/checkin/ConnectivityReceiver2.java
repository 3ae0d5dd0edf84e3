/*
 * Refreshes the registrant search fragment's counters on every broadcast this receiver gets,
 * whatever the intent's action or extras.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver2 extends BroadcastReceiver {
    final RegistrantSearchFragment fragment;

    ConnectivityReceiver2(RegistrantSearchFragment registrantListFragment) {
        super();
        fragment = registrantListFragment;
    }

    public void onReceive(Context context, Intent intent) {
        this.fragment.updateCounters();
    }
}
