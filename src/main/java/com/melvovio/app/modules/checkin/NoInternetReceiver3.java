/*
 * Broadcast receiver that, for each broadcast it gets, shows a splash message over the bound
 * fragment's activity. The message is the localized checkin_label_no_internet text and the colour
 * is parsed from "#F44336".
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Localization.ThemeColors;

class NoInternetReceiver3 extends BroadcastReceiver {
    final BaseFragment fragment;

    NoInternetReceiver3(BaseFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = ThemeColors.getString("checkin_label_no_internet");
        ViewStyler.showSplash(fragment.getActivity(), s, Color.parseColor("#F44336"));
    }
}
