/*
 * Hides the loading bar of the owning SessionDatePagerFragment's activity whenever a broadcast
 * arrives; the intent's content is never checked.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.ViewStyler;

class ConnectivityReceiver extends BroadcastReceiver {

    final SessionDatePagerFragment owner;

    ConnectivityReceiver(SessionDatePagerFragment _outer) {
        owner = _outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewStyler.hideLoadingBar(owner.getActivity());
    }
}
