/*
 * Shows a splash on the owning fragment's activity with the localized no-internet message on a red
 * background whenever a broadcast arrives. The intent is not inspected.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ViewStyler;

class NoInternetReceiver2 extends BroadcastReceiver {
    final SessionDatePagerFragment owner;

    NoInternetReceiver2(SessionDatePagerFragment _outer) {
        owner = _outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewStyler.showSplash(owner.getActivity(),
                Localization.ThemeColors.getString("checkin_label_no_internet"),
                Color.parseColor("#F44336"));
    }
}
