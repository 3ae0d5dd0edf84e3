/*
 * Opens the right screen when a notification is clicked. An inbox conversation that matches the
 * current event opens the inbox or the notification centre, depending on whether a user id exists.
 * Any other notification opens the event's launcher module of type 101, if there is one. On
 * creation it starts module initialization on a background thread and sets up the event named by
 * the typeid argument.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.ViewStyler;

public class NotificationListFragment extends AbstractListActivity {

    /**
     * getArguments() must not be null; nothing happens unless the notificationClicked argument is
     * true.
     */
    public void handleNotificationClick() {
        if (getArguments().getBoolean("notificationClicked", false)) {
            String eventId = EventSession.getInstance().getEventId();
            String conversationId = null;
            if (getArguments().containsKey("conversationId")) {
                conversationId = getArguments().getString("conversationId");
            }
            // Check if we clicked on an inbox notification
            if (eventId != null && conversationId != null &&
                    DatabaseHelper.countMatching("messagingsettings",
                            "conversationid = ? AND eventid = ?",
                            new String[]{conversationId, eventId}) > 0) {

                // Check if user is logged in
                Intent intent = new Intent();
                // The extras flag the screen as opened from a notification without an up arrow;
                // SINGLE_TOP and REORDER_TO_FRONT reuse a running instance instead of stacking a
                // new one.
                intent.putExtra(BaseFragment.SHOW_HOME_AS_UP_KEY, false);
                intent.putExtra("fromNotification", true);
                intent.putExtra("isNotification",
                        getArguments().getBoolean("isNotification", false));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                String userId = ModuleFlags.UserSession.getUserId(getActivity());
                // A blank user id opens the inbox page with iseventinbox set; otherwise the
                // notification centre opens.
                if (StringUtils.isBlank(userId)) {
                    intent.putExtra("iseventinbox", true);
                    Navigator.openActivity(getActivity(), intent,
                            Navigator.INBOX_PAGE, Localization.ThemeColors
                                    .translate("notifications_title_inbox"));
                } else {
                    Navigator.openActivity(getActivity(), intent,
                            Navigator.NOTIFICATION_CENTER_PAGE, Localization
                                    .ThemeColors
                                    .translate("launcher_action_notification_center"));

                }
            } else {

                // The column argument carries the event condition joined with moduletypeid, which
                // is matched against "101".
                ContentRecord notificationModule = DatabaseHelper.queryFirstWhere("launchers",
                        "eventid == '" + eventId + "' AND moduletypeid", "101");
                // Without such a launcher row, no screen is opened.
                if (notificationModule != null) {
                    Intent intent = new Intent();
                    intent.putExtra("fromNotification", true);
                    intent.putExtra("isNotification",
                            getArguments().getBoolean("isNotification", false));
                    // The conversation id is passed through, and may be null.
                    intent.putExtra("conversationId",
                            getArguments().getString("conversationId"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    Navigator.openActivity(getActivity(), intent,
                            Navigator.LAUNCHER_MODULE_PAGE, notificationModule
                                    .getText("title"));
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread runs alongside the rest of onCreate, so event setup does not wait for it.
        new Thread(new ModuleInitRunnable(this)).start();
        String eventId = getArguments().getString("typeid");
        // The id is recorded even when null; only setupEvent is skipped.
        Navigator2.record("eventid", eventId);
        if (eventId == null) {
            return;
        }
        TCApplication.setupEvent(getActivity(), eventId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host activity is a TCActivity.
        ViewStyler.setActionBarTitle((TCActivity) getActivity());
    }

}
