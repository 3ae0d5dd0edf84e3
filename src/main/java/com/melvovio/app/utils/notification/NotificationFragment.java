package com.melvovio.app.utils.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.StringUtils;

/**
 * Opens the event of a notification when the user is logged in to it.
 */
public class NotificationFragment extends Fragment {
    private static final String TAG = "NotificationFragment";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reads the event id and the forwarded intent from the fragment arguments.
        Bundle args = getArguments();
        Intent intent = args.getParcelable("forwardIntent");
        String eventId = args.getString("eventid");
        // With no event id there is nothing to open, so the fragment is removed right away.
        if(StringUtils.isBlank(eventId)) {
            AppConfig.Dev.logTagged(TAG, "Event Id is empty");
            Navigator.popOrFinish(this);
            return;
        }
        // The event is opened only when the user is logged in to it; otherwise a log line is
        // written and the fragment is removed.
        if(UserSession.isLoggedIn(eventId)) {
            Context context = getContext();
            // Stores the event as current before the overview is opened, so the new screen reads
            // the right event.
            EventSession.getInstance().setEventId(context, eventId);
            Intent launchOverviewIntent = new Intent();
            launchOverviewIntent.putExtra("eventid", eventId);
            launchOverviewIntent.putExtra("forwardIntent", intent);
            Navigator.openActivity(getActivity(), launchOverviewIntent, Navigator.EVENT_TARGET, "");
            Navigator.popOrFinish(this);
        } else {
            AppConfig.Dev.logTagged(TAG, "User is not login to event : " + eventId);
            Navigator.popOrFinish(this);
        }

    }
}
