/*
 * Process-wide singleton holding the current event id. Changing the id to a different one,
 * compared ignoring case, notifies TCApplication and starts an AgendaRefreshTask on a new thread.
 * getEventName reads the current event's name from the local events table, falling back to the app
 * name.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

public class EventSession {
    private static EventSession instance;
    private String eventId;

    private EventSession() {
    }

    public static EventSession getInstance() {
        if (instance == null) {
            instance = new EventSession();
        }
        return instance;
    }

    public String getEventId() {
        return eventId;
    }

    private void fetchEventInBackground(Context context, String eventId) {
        Thread t = new Thread(new AgendaRefreshTask(EventSession.this, context, eventId));
        t.start();
    }

    /**
     * Repeating the current id in another letter case, e.g. "abc" while "ABC" is set, does
     * nothing. Both branches store the id, notify the application and then start the background
     * refresh, in that order.
     */
    public void setEventId(Context context, String eventId) {
        if (getEventId() == null) {
            this.eventId = eventId;
            TCApplication.onEventChanged(eventId);
            fetchEventInBackground(context, eventId);
        } else if (!getEventId().equalsIgnoreCase(eventId)) {
            this.eventId = eventId;
            TCApplication.onEventChanged(eventId);
            fetchEventInBackground(context, eventId);
        }
    }

    public String getEventName(Context context) {
        String versus;

        if (!StringUtils.isBlank(getEventId())) {
            // The lookup is by the eventid column, while UrlUtil.resolveEnvironment looks events
            // up by their id column.
            ContentRecord event = DatabaseHelper.queryFirstWhere("events", "eventid", EventSession.getInstance().getEventId());
            versus = event.getTextOrDefault("name", context.getString(R.string.app_name));
        } else {
            versus = context.getString(R.string.app_name);
        }

        return versus;
    }

    public void clearEventId() {
        this.eventId = null;
    }
}
