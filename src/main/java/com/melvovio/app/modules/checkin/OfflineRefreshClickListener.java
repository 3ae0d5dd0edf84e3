package com.melvovio.app.modules.checkin;

import android.view.View;
import android.widget.Toast;

import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.NetworkUtils;

/**
 * Refresh icon of the offline section: downloads the registrants and check-ins again, which also
 * renews the "last sync" time. Without a connection it only says so.
 */
class OfflineRefreshClickListener implements View.OnClickListener {
    final CheckinDashboardFragment owner;

    OfflineRefreshClickListener(CheckinDashboardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isConnected(v.getContext())) {
            BackgroundTaskUtil.executeTaskWithOwner(owner, owner, "download_registrants_and_checkins", null);
        } else {
            Toast.makeText(v.getContext(),
                    Localization.ThemeColors.getString("general_alert_message_please_check_your_connection"),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
