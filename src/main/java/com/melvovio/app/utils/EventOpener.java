package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.loopdcontainer.LoopdEventTimelineActivity;
import com.melvovio.app.loopdcontainer.LoopdSplashActivity;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;

import java.util.List;

/**
 * Helper class to execute an event opening sequence
 */
public class EventOpener {

    /**
     * Intent extra key under which openEvent passes skipEventList to the splash screen. It is only
     * added when the flag is true.
     */
    public static String skipEventListExtra = "extra_skip_event_list";

    /**
     * Returns the events of the apps whose events share the access code of the given event,
     * ordered by start date and name.
     */
    public static List<ContentRecord> queryEventsSharingAccessCode(String eventId, boolean includeCurrent) {
        // Self-joins the events table: find the events sharing the given event's access code, then
        // return every event of their apps. %1$s is the event id and %2$s the table name.
        String query =
                "SELECT resultEvents.* FROM %2$s as currentEvent \n" +
                        "JOIN %2$s as eventsWithSameAccessCode ON currentEvent.accessCode = eventsWithSameAccessCode.accessCode\n" +
                        "JOIN %2$s as resultEvents ON eventsWithSameAccessCode.appid = resultEvents.appid\n" +
                        "WHERE currentEvent.id = '%1$s' " +
                        (includeCurrent ? "" : " AND resultEvents.id != '%1$s' ") +
                        "ORDER BY datefrom ASC, name ASC;";
        // Escape quotes so the id cannot break out of the SQL string literal
        String safeEventId = eventId == null ? null : eventId.replace("'", "''");
        // A null eventId is formatted as the text null, so the query then matches no real id.
        query = String.format(query, safeEventId, "events");
        return DatabaseHelper.queryRaw(query);
    }

    /**
     * Opens the given event, either on the timeline or through the splash screen.
     */
    public static void openEvent(Context context, String eventId, boolean skipEventList) {
        // Neither record is checked for null, so eventId must name a stored event whose app is
        // also stored.
        ContentRecord currentEvent = DatabaseHelper.queryFirstWhere("events", "id", eventId);
        ContentRecord thisApp = DatabaseHelper.queryFirstWhere("app", "id", currentEvent.getText("appid"));

        // Go to the timeline unless the event list is skipped or the app starts on the event detail.
        boolean directEventJump = !skipEventList && !thisApp.getTextOrDefault("initialbrandscreen", "").equals("eventdetail");

        // Session app id, event and theme colors are set before either activity is started.
        AppConfig.appId = thisApp.getText("id");
        EventSession.getInstance().setEventId(context, eventId);
        if (context != null && thisApp.getText("id") != null) {
            ThemeColors.loadForEvent(thisApp.getText("id"), eventId);
        }

        if (directEventJump) {
            context.startActivity(new Intent(context, LoopdEventTimelineActivity.class));
        } else {
            Intent splashIntent = new Intent(context, LoopdSplashActivity.class);
            splashIntent.putExtra("eventid", eventId);

            if (skipEventList)
                splashIntent.putExtra(skipEventListExtra, true);
            context.startActivity(splashIntent);
        }

    }
}
