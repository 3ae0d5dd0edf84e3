/*
 * Per-event agenda configuration read from the local database. Instances come from EventSingleton
 * keyed by event id, and the constructor loads the first agendasettings row into settings. The
 * getters then read its "1"/"0" text columns and fall back to fixed values when the row or column
 * is missing. Slot lookups build on FavoritesFragment's my-agenda query. The static helpers
 * combine launchers, the user session and the storage setting to decide whether the personal
 * agenda can be used.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.database.Cursor;

import com.melvovio.app.TCApplication;
import com.melvovio.app.core.EventSingleton;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ModuleFlags.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AgendaSettings extends EventSingleton {
    /**
     * May be null when the event has no settings row; every method that reads it checks for null
     * and falls back to a default.
     */
    public ContentRecord settings;

    /**
     * AgendaSettingsFactory builds new instances, but the constructor reads EventSession's current
     * event id rather than eventId, so the row loaded belongs to eventId only when it is the
     * current event.
     */
    public static AgendaSettings getForEvent(String eventId) {
       return (AgendaSettings) getInstance(eventId, new AgendaSettingsFactory());
    }

    public AgendaSettings() {
        settings = DatabaseHelper
               .queryFirstWhere("agendasettings", "eventid", EventSession.getInstance().getEventId());
    }

    public static AgendaSettings getCurrent() {
        return AgendaSettings.getForEvent(EventSession.getInstance().getEventId());
    }

    /**
     * True only when three checks pass in order: a matching launcher exists for the current event,
     * a logged-in user with an id exists, and the agenda is not stored locally; the first failing
     * check returns false.
     */
    public static boolean isMyAgendaAvailable() {
        //Does the event have a launcher of module type 95
        int count = DatabaseHelper.countWhere("launchers",
                "eventid == '" + EventSession.getInstance().getEventId() + "' AND moduletypeid",
                "95");
        if (count > 0) {
            int loggedIn = UserSession.getUser(TCApplication.getInstance()
                    .getApplicationContext()) != null &&
                    UserSession.getUser(TCApplication.getInstance()
                            .getApplicationContext()).getText("id") != null ? 1 : 0;
            if(loggedIn == 0) return false;
            return !getForEvent(EventSession.getInstance().getEventId()).isStoredLocally();
        }
        return false;
    }

    /** True when a user with an id is logged in, the same check isMyAgendaAvailable makes. */
    public boolean isUserLoggedIn() {
        ContentRecord user = UserSession.getUser(TCApplication.getInstance().getApplicationContext());
        return user != null && user.getText("id") != null;
    }

    /**
     * Returns "both" when there is no settings row, and getTextOrDefault gives the same value for
     * a missing column.
     */
    public String getDisplayType() {
        if (settings != null) {
           return settings.getTextOrDefault("displaytype", "both");
        }
        return "both";
    }

    /**
     * Only the text "1" gives true; "0", other text, a missing column or no settings row all give
     * false.
     */
    public boolean isReadOnly() {
        String readOnly = settings != null
                ? settings.getText("myagendareadonly") : null;
        if (readOnly != null) {
            if (readOnly.equalsIgnoreCase("1")) {
                return true;
            } else if (readOnly.equalsIgnoreCase("0")) {
                return false;
            }
        }
        return false;
    }

    /*Get parallel session settings*/
    public boolean allowsParallelSessions() {
        String parallelSession = settings != null
                ? settings.getText("notallowparallelsessions") : null;
        if (parallelSession != null) {
            if (parallelSession.equalsIgnoreCase("1")) {
                return false;
            } else if (parallelSession.equalsIgnoreCase("0")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the current event's row in the events table rather than settings; a missing column
     * counts as "0", and only "1" enables registration.
     */
    public boolean isSessionRegistrationEnabled() {
        ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id",
                EventSession.getInstance().getEventId());
        String sessionRegistration = event.getTextOrDefault("sessionregistrationenabled", "0");
        return sessionRegistration.equalsIgnoreCase("1");

    }

    /**
     * Same rule as isReadOnly: only "1" is true. The result chooses between the device-only path
     * and the server path in SessionClickListener, and it turns isMyAgendaAvailable off.
     */
    public boolean isStoredLocally() {
        String storeLocally = settings != null
                ? settings.getText("storelocally") : null;
        if (storeLocally != null) {
            if (storeLocally.equalsIgnoreCase("1")) {
                return true;
            } else if (storeLocally.equalsIgnoreCase("0")) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the my-agenda sessions in exactly this slot, because date, start and end must each
     * equal the stored column, so a session that only partly overlaps is not returned. Arguments
     * are bound, so they must already be in the stored format, like the converted times
     * SessionClickListener passes.
     */
    public List<ContentRecord> getSessionsAt(String date, String stime, String etime) {
        List<ContentRecord> items = new ArrayList<>();
        String query = FavoritesFragment.getMyAgendaSessionsQuery() +
                " AND sessions.date==?" +
                " AND sessions.starttime== ?" +
                " AND sessions.endtime==?";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query,
                new String[]{String.valueOf(date), String.valueOf(stime), String.valueOf(etime)});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new ContentRecord(cursor));
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Uses the same exact-slot match as getSessionsAt but stops at the first row, and closes the
     * cursor on both paths.
     */
    public boolean hasSessionAt(String date, String stime, String etime) {
        String query = FavoritesFragment.getMyAgendaSessionsQuery() +
                " AND sessions.date==?" +
                " AND sessions.starttime== ?" +
                " AND sessions.endtime==?";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query,
                new String[]{String.valueOf(date), String.valueOf(stime), String.valueOf(etime)});

        if (cursor != null) {
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Matches initialfilteroption case-insensitively against the known option names; unknown text,
     * a missing column or no settings row all give Alpha.
     */
    public AgendaFragment2.FILTER_VIEW_TYPE getInitialFilter() {
        String option = settings != null
                ? settings.getText("initialfilteroption") : null;
        if(option != null) {
            if (option.equalsIgnoreCase("AGENDA_FILTER_BYDATE"))
                return AgendaFragment2.FILTER_VIEW_TYPE.Day;
            else if (option.equalsIgnoreCase("AGENDA_FILTER_BYALPHA"))
                return AgendaFragment2.FILTER_VIEW_TYPE.Alpha;
            else if (option.equalsIgnoreCase("AGENDA_FILTER_BYLOCATION"))
                return AgendaFragment2.FILTER_VIEW_TYPE.Location;
            else if (option.equalsIgnoreCase("AGENDA_FILTER_TIMELINE"))
                return AgendaFragment2.FILTER_VIEW_TYPE.TimeLine;
            else if (option.equalsIgnoreCase("AGENDA_FILTER_BYTOPIC"))
                return AgendaFragment2.FILTER_VIEW_TYPE.Topic;
            else if (option.equalsIgnoreCase("AGENDA_FILTER_BYTRACK"))
                return AgendaFragment2.FILTER_VIEW_TYPE.Track;
            else
                return AgendaFragment2.FILTER_VIEW_TYPE.Alpha;
        }
        return AgendaFragment2.FILTER_VIEW_TYPE.Alpha;
    }

    /**
     * True when the current attendee has at least one persprog row whose meetingstatus ends in
     * "onfirmed" (so "Confirmed" and "confirmed" both match), joined to a meeting of the current
     * event.
     */
    public static boolean hasConfirmedMeetings(Context context) {
        List<ContentRecord> items;
        String query = "SELECT  * FROM meetings "
                + " JOIN persprog ON persprog.sessionid == meetings.id "
                + " AND persprog.meetingstatus LIKE '%onfirmed'"
                + " AND persprog.attendeeid =='" + UserSession.getAttendeeId(context) + "'"
                + " where meetings.eventid == '" + EventSession.getInstance().getEventId() + "'";
        items = DatabaseHelper.queryRaw(query);
        return items.size() > 0;
    }

}
