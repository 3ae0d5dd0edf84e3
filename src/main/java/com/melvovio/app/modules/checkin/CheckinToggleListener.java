/*
 * Reacts to the dashboard's offline check-in switch. Turning it on with a connection starts the
 * download_registrants_and_checkins background task for the dashboard; without a connection it
 * warns and flips the switch back. Turning it off hides the offline subtitle and refresh icon and
 * stores the off state for the current event. It then refreshes the offline section and starts a
 * sync when online.
 */
package com.melvovio.app.modules.checkin;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.deutschepostag36783.R;

class CheckinToggleListener implements CompoundButton.OnCheckedChangeListener {

    final CheckinDashboardFragment owner;

    CheckinToggleListener(CheckinDashboardFragment _outer) {
        owner = _outer;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            boolean hasInternet = NetworkUtils.isConnected(owner.getContext2());
            if (hasInternet) {
                // Load registrants and check-ins in the background
                BackgroundTaskUtil.executeTaskWithOwner(owner, owner, "download_registrants_and_checkins", null);
            } else {
                //No connection, show msg, go change switch back
                Context ctx = buttonView.getContext();
                Toast.makeText(ctx,
                        Localization.ThemeColors.getString("general_alert_message_please_check_your_connection"),
                        Toast.LENGTH_SHORT).show();
                // Unchecking fires this listener again with false, so the off branch below also
                // runs; it stores the off state and skips the sync because there is no connection.
                buttonView.setChecked(false);
            }
        } else {
            //Hide, for instant feedback
            View subtitleText = owner.dashboardView.findViewById(R.id.offline_subtitle);
            subtitleText.setVisibility(View.GONE);
            View refreshIcon = owner.dashboardView.findViewById(R.id.offline_refresh_icon);
            refreshIcon.setVisibility(View.GONE);

            // isChecked is always false in this branch, and the setting is stored under the
            // current event id.
            PrefsUtils.OfflineCheckIn.setOfflineUsage(owner.getContext2(), EventSession.getInstance().getEventId(), isChecked);
            owner.updateOfflineSection();
            boolean hasInternet = NetworkUtils.isConnected(owner.getContext2());
            if(hasInternet) {
                owner.startSync(owner.getContext2().getApplicationContext());
            }
        }

    }
}
