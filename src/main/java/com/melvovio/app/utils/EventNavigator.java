package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.app.modules.launcher.EventsLauncher;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.launcher.WebLauncher;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

/**
 * Leaves the splash screens for the app's home: a Launcher (event list, or the home of one event),
 * an EventsLauncher (the event list, keeping the event to come back to) or a WebLauncher (an
 * event whose home screen is a web page, "homescreenurl"). The extras of the intent that started
 * the splash (notification data, linktomodule, ...) go along.
 */
public class EventNavigator {

    /** The home after the app data is synced. */
    public static void routeLaunch(Activity activity, Intent source) {
        int eventCount = DatabaseHelper.count("events");
        String eventId = source != null ? source.getStringExtra("eventid") : null;
        if (StringUtils.isBlank(eventId) && source != null)
            eventId = source.getStringExtra("openEventId");

        if (eventCount > 1) {
            Intent intent = homeIntent(activity, source, StringUtils.isBlank(eventId) ? Launcher.class : EventsLauncher.class);
            if (!StringUtils.isBlank(eventId))
                intent.putExtra("eventid", eventId);
            start(activity, intent);
            return;
        }

        if (StringUtils.isBlank(eventId) && eventCount == 1) {
            List<ContentRecord> events = DatabaseHelper.queryAllFrom("events");
            eventId = events.get(0).getText("id");
        }
        if (StringUtils.isBlank(eventId)) {
            start(activity, homeIntent(activity, source, Launcher.class));
        } else {
            openEvent(activity, source, eventId);
        }
    }

    /** The home of one event. */
    public static void openEvent(Activity activity, Intent source, String eventId) {
        ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id", eventId);
        boolean web = event != null && !StringUtils.isBlank(event.getText("homescreenurl"));
        Intent intent = homeIntent(activity, source, web ? WebLauncher.class : Launcher.class);
        intent.putExtra("eventid", eventId);
        start(activity, intent);
    }

    /** The home of the event a notification belongs to, which then shows the notification (or the conversation). */
    public static void openEventFromNotification(Activity activity, Intent source, String eventId, String conversationId) {
        if (StringUtils.isBlank(eventId)) {
            routeLaunch(activity, source);
            return;
        }
        ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id", eventId);
        boolean web = event != null && !StringUtils.isBlank(event.getText("homescreenurl"));
        Intent intent = homeIntent(activity, source, web ? WebLauncher.class : Launcher.class);
        intent.putExtra("eventid", eventId);
        intent.putExtra("notificationClicked", true);
        if (conversationId != null)
            intent.putExtra("conversationId", conversationId);
        start(activity, intent);
    }

    /** True when the event has a launcher of the module type. */
    public static boolean hasModuleType(String eventId, String moduleTypeId) {
        if (StringUtils.isBlank(eventId) || StringUtils.isBlank(moduleTypeId))
            return false;
        return DatabaseHelper.countMatching("launchers", "eventid = ? AND moduletypeid = ?",
                new String[]{eventId, moduleTypeId}) > 0;
    }

    private static Intent homeIntent(Activity activity, Intent source, Class<?> launcher) {
        Intent intent = new Intent(activity, launcher);
        if (source != null && source.getExtras() != null)
            intent.putExtras(source.getExtras());
        intent.removeExtra("openEventId");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }
}
