/*
 * Handles a no-internet broadcast for ScanTabsFragment by showing a splash in a fixed colour with
 * the localized no-internet text. When offline check-in is not enabled for the current event in
 * EventSession, it also raises an OK dialog asking the user to check the connection.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.DialogUtils;

class NoInternetReceiver extends BroadcastReceiver {
    final ScanTabsFragment host;

    NoInternetReceiver(ScanTabsFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewHelper.showSplash(this.host.getActivity(), ThemeColors.getText("checkin_label_no_internet"), Color.parseColor("#F44336"));

        if (!PrefsUtils.OfflineCheckIn.isOfflineUsage(context, EventSession.getInstance().getEventId())) {
            DialogUtils.showOkDialogWithTitle(this.host.getActivity(), false, "", ThemeColors.getText("general_alert_message_please_check_your_connection"));
        }
    }
}
