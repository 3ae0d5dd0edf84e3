package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.ViewStyler;

class SyncReceiver extends BroadcastReceiver {
    final CheckinBaseFragment fragment;

    /**
     * Hides the loading bar when a sync broadcast arrives. The intent contents are ignored.
     */
    SyncReceiver(CheckinBaseFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewStyler.hideLoadingBar(fragment.getActivity());
    }

}
