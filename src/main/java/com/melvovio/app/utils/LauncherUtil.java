/*
 * Looks up launcher rows through DatabaseHelper to tell which module types an event has, and to
 * get a launcher's id or title by module type id, section name or default key. Name lookups go
 * through moduleNameToId, whose "sessions" entry addSessionsId rewrites on each use, and key
 * lookups go through ModuleTypeIds. The current event id comes from EventSession.
 */
package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.HashMap;

public class LauncherUtil {

    public static String newsSection = "news";
    public static String exhibitorsSection = "exhibitors";
    public static String sessionsSection = "sessions";
    public static String attendeesSection = "attendees";
    public static String catalogSection = "catalog";
    public static String sponsorsSection = "sponsors";
    public static String notesSection = "notes";
    public static String speakersSection = "speakers";
    public static String placesSection = "places";
    public static String favoritesSection = "favorites";
    public static String favoritesV2Section = "favoritesv2";
    public static String myProfileSection = "myprofile";
    public static String meetingRequestSection = "meetingrequest";
    public static String checkinSection = "checkin";
    /**
     * Shared and mutable: addSessionsId rewrites its "sessions" entry whenever the deprecated name
     * lookups run.
     */
    public static HashMap<String, String> moduleNameToId = new ModuleNameMap();
    private static HashMap<String, String> defaultModuleIds = new ModuleTypeIds();

    @Deprecated
    public static boolean hasLauncher(String mod) {
        String currentEventId = EventSession.getInstance().getEventId();
        return hasLauncherForModule(mod, currentEventId);
    }

    /**
     * True when the current event has at least one launcher whose moduletypeid equals moduleId.
     */
    public static boolean isModuleEnabled(String moduleId) {
        String currentEventId = EventSession.getInstance().getEventId();
        return hasModuleLauncher(moduleId, currentEventId);
    }

    /**
     * Mutates and returns the map it is given. It picks "107" for "sessions" when that module type
     * has a launcher in the current event and "10" otherwise, querying the database on every call.
     */
    public static HashMap<String, String> addSessionsId(HashMap hashMap) {
        if (isModuleEnabled("107")) {
            hashMap.put("sessions", "107");
        } else {
            hashMap.put("sessions", "10");
        }
        return hashMap;
    }

    /**
     * Only the literal ids "101" and "93" match, and a null id gives false because equals is
     * called on the literal.
     */
    public static boolean isSpecialEventId(String eventId) {
        return "101".equals(eventId) || "93".equals(eventId);
    }

    /**
     * True only when an offlineattendees value exists and differs from "1": "0" gives true, while
     * "1" or no value gives false.
     */
    public static boolean hasOfflineAttendees(String eventId) {
        ContentRecord value = DatabaseHelper.queryFirstWhere("attendeessettings", "eventid", eventId);
        if (!value.hasValue("offlineattendees"))
            return false;
        return !value.getTextOrDefault("offlineattendees", "1").equals("1");
    }

    /**
     * Requires module type "35" to be enabled, then counts notes whose launcherid is the current
     * event's launcher for module. When there is no such launcher, "" is used as the launcher id.
     */
    public static boolean hasNotes(String module) {
        // without the notes module there can be no notes
        boolean hasNotesModule = LauncherUtil.isModuleEnabled("35");
        if (!hasNotesModule) {
            return false;
        }
        String currentEventId = EventSession.getInstance().getEventId();
        String launcherId = LauncherUtil.getLauncherIdByModuleType(module, currentEventId);
        return DatabaseHelper.countWhere("notes", "launcherid", launcherId) != 0;
    }


    @Deprecated
    public static String getLauncherIdByName(String name, String eventid) {
        // The event id is spliced into the column argument as a quoted literal. The module type id
        // for name, after "sessions" is refreshed, is passed as the compared value.
        ContentRecord cr = DatabaseHelper.queryFirstWhere("launchers",
                "eventid == '" + eventid + "' AND moduletypeid", addSessionsId(moduleNameToId).get(name));
        return cr.getTextOrDefault("id", "");
    }


    @Deprecated
    public static boolean hasLauncherForModule(String module, String eventid) {
        // Same lookup as getLauncherIdByName, but it counts matching launchers instead of reading
        // an id.
        return DatabaseHelper.countWhere("launchers",
                "eventid == '" + eventid + "' AND moduletypeid", addSessionsId(moduleNameToId).get(module)) > 0;
    }


    /**
     * Returns false for empty ids or when the event has no launcher of that module type. Otherwise
     * it is true when socialshare has a row for the event and that launcher's id, and both queries
     * pass their values as bound arguments.
     */
    public static boolean hasSocialShare(String moduleId, String eventID) {
        if (android.text.TextUtils.isEmpty(moduleId) || android.text.TextUtils.isEmpty(eventID)) return false;

        ContentRecord launcher = DatabaseHelper.queryFirstMatching("launchers", "moduletypeid =? AND eventid =?", new String[]{moduleId, eventID});
        if (launcher == null || !launcher.hasValue("id"))
            return false;
        return DatabaseHelper.countMatching("socialshare", "eventid =? AND launcherid =?", new String[]{eventID, launcher.getText("id")}) > 0;
    }

    public static String getLauncherIdByModuleType(String module, String eventid) {
        ContentRecord cr = DatabaseHelper.queryFirstWhere("launchers", "eventid == '" + eventid + "' AND moduletypeid", module);
        // Returns the first matching launcher's id, or "" when none is found.
        return cr.getTextOrDefault("id", "");
    }

    @Deprecated
    public static String getLauncherTitleByName(String module, String eventid) {
        // Reads moduleNameToId as it stands, without refreshing the "sessions" entry through
        // addSessionsId.
        return getLauncherTitle(moduleNameToId.get(module), eventid);
    }

    public static String getLauncherTitleById(String lid, String eventid) {
        ContentRecord cr = DatabaseHelper.queryFirstWhere("launchers", "eventid == '" + eventid + "' AND id",
                lid);
        return cr.getTextOrDefault("title", "");
    }

    public static String getLauncherTitle(String module, String eventid) {
        ContentRecord cr = DatabaseHelper.queryFirstWhere("launchers", "eventid == '" + eventid + "' AND moduletypeid", module);
        return cr.getTextOrDefault("title", "");
    }

    @Deprecated
    public static String getLauncherIdByKey(String modulKey, String eventid) {
        // Resolves the key through ModuleTypeIds, so "session" gives "107".
        ContentRecord cr = DatabaseHelper.queryFirstWhere("launchers", "eventid == '" + eventid + "' AND moduletypeid", defaultModuleIds.get(modulKey));
        return cr.getTextOrDefault("id", "");
    }

    /**
     * The first parameter holds a module type id (isModuleEnabled passes moduleId) and is compared
     * with moduletypeid; the second selects the event.
     */
    private static boolean hasModuleLauncher(String eventId, String currentEventId) {
        return DatabaseHelper.countWhere("launchers", "eventid == '" + currentEventId + "' AND moduletypeid",
                eventId)
                > 0;
    }

    public static String getCurrentEventId() {
        // Appending "" turns the id into a String, so a null id becomes "null" before
        // PathNavigator.addSecondSuffix is applied.
        return PathNavigator.addSecondSuffix(EventSession.getInstance().getEventId() + "");
    }

    public static String getCurrentAppId() {
        // Same string conversion for the app id, followed by PathNavigator.addFirstSuffix.
        return PathNavigator.addFirstSuffix(AppConfig.appId + "");
    }
}
