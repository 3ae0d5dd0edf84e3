/*
 * Broadcast receiver that hides the loading bar in CheckinListFragment's activity whenever a
 * broadcast arrives, ignoring the intent's content.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.ViewHelper;

class DismissMessageReceiver extends BroadcastReceiver { final CheckinListFragment fragment;
    DismissMessageReceiver(CheckinListFragment fragment) { this.fragment = fragment; }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewHelper.hideLoadingBar(fragment.getActivity());
    }
}
