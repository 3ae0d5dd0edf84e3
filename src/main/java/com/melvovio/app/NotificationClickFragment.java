/*
 * Fragment opened for a notification's module. On creation it starts a ModuleRefreshTask on a new
 * thread and passes the "typeid" argument to EventOpener.openEvent. handleNotificationClick acts
 * only when the "notificationClicked" argument is set. It opens the inbox or notification center
 * when the notification's conversation has messaging settings for the current event, and otherwise
 * opens the event's launcher with module type 101.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvovio.app.utils.EventOpener;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;

public class NotificationClickFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the host activity to be a TCActivity.
        ViewStyler.setActionBarTitle((TCActivity) getActivity());
    }

    /**
     * The module (launcher) id this fragment was opened for, from the "typeid" argument.
     */
    public String getModuleId() {
        return getArguments().getString("typeid");
    }

    public void handleNotificationClick() {
        // Returns without doing anything unless the fragment was opened from a notification click.
        if (getArguments().getBoolean("notificationClicked", false)) {
            String eventid = EventSession.getInstance().getEventId();
            String conversationId = null;

            if (getArguments().containsKey("conversationId"))
                conversationId = getArguments().getString("conversationId");

            // Both ids must be non-null, and at least one messagingsettings row must match the
            // conversation and event.
            boolean hasChatActivated = eventid != null && conversationId != null &&
                    DatabaseHelper.countMatching("messagingsettings", "conversationid = ? AND eventid = ?",
                            new String[]{conversationId, eventid}) > 0;

            // the conversation has messaging settings for this event
            if (hasChatActivated) {
                Intent backTabIntent = new Intent();
                backTabIntent.putExtra(BaseFragment.SHOW_HOME_AS_UP_KEY, false);
                backTabIntent.putExtra("fromNotification",
                        true);
                backTabIntent.putExtra(
                        "isNotification",
                        getArguments().getBoolean("isNotification", false));

                // SINGLE_TOP with CLEAR_TOP brings an existing instance of the target forward and
                // clears the activities above it, instead of stacking a new copy.
                backTabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                backTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Without a user token the inbox is opened with "iseventinbox" set; a logged-in
                // user gets the notification center.
                if (StringUtils.isBlank(UserSession.getUserToken(getContext()))) {
                    backTabIntent.putExtra("iseventinbox", true);
                    Navigator.openActivity(getActivity(), backTabIntent, Navigator.INBOX_PAGE, ThemeColors.translate("notifications_title_inbox"));
                } else {
                    Navigator.openActivity(getActivity(), backTabIntent, Navigator.NOTIFICATION_CENTER_PAGE, ThemeColors.translate("launcher_action_notification_center"));
                }
            } else {
                // otherwise open the event's launcher with module type 101
                ContentRecord notificationLauncher = DatabaseHelper.queryFirstWhere(
                        "launchers",
                        "eventid == '" + eventid
                                + "' AND moduletypeid",
                        "101");
                // If the event has no such launcher, the click opens nothing.
                if (notificationLauncher != null) {
                    Intent backTabIntent = new Intent();
                    backTabIntent.putExtra("fromNotification",
                            true);
                    backTabIntent.putExtra(
                            "isNotification",
                            getArguments().getBoolean("isNotification", false));
                    // The conversation id is passed on as is and may be null.
                    backTabIntent.putExtra("conversationId",
                            getArguments().getString("conversationId"));

                    backTabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    backTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Navigator.openActivity(getActivity(), backTabIntent, Navigator.LAUNCHER_MODULE_PAGE,
                            notificationLauncher.getText("title"));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The refresh thread starts before the arguments are read, so it runs even when "typeid"
        // is missing.
        new Thread(new ModuleRefreshTask(this)).start();

        String launcherId = getArguments().getString("typeid");
        // The id is recorded before the null check, so a missing id is recorded as null.
        Navigator2.record("eventid", launcherId);
        if (launcherId == null)
            return;

        EventOpener.openEvent(getActivity(), launcherId, false);
    }
}
