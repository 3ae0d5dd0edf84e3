/*
 * Broadcast receiver that, on any broadcast, shows a splash over CheckinListFragment's activity
 * with the no-internet label, on a fixed background color parsed from a hex string.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.Localization.ThemeColors;

class NoInternetReceiver5 extends BroadcastReceiver { final CheckinListFragment fragment;
    NoInternetReceiver5(CheckinListFragment fragment) { this.fragment = fragment; }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewHelper.showSplash(fragment.getActivity(), ThemeColors.getLabel("checkin_label_no_internet"), Color.parseColor("#F44336"));
    }
}
