/*
 * Hides the loading bar of the bound fragment's activity whenever a broadcast it is registered for
 * arrives.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ViewStyler;

class SyncReceiver extends BroadcastReceiver {
    final BaseFragment fragment;

    SyncReceiver(BaseFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewStyler.hideLoadingBar(fragment.getActivity());
    }

}
