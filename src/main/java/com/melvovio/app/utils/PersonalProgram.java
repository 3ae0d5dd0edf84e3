/*
 * Keeps the signed-in user's personal programme in the local persprog table in step with the
 * server. The add, remove and load entry points first check login and the event's local-only
 * setting. Each then starts one background thread per request. syncPersonalProgram is the blocking
 * download that ProgramLoadTask runs; it replaces the event's api-origin rows with the server's
 * session list. Requests are signed with a hash of a fixed prefix, the app token and the user id.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalProgram {

    /**
     * Reads the token column of the app row whose id is AppConfig.appId; the token feeds the
     * request hashes.
     */
    public static String getAppToken() {
        return DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId).getText("token");
    }

    /**
     * Maps a type number to a fixed key string. Any type not listed, such as 3, yields the default
     * string.
     */
    public static String getKey(int type) {
        if (type == 2) return "PLACEHOLDER_KEY_2";
        if (type == 4) return "PLACEHOLDER_KEY_4";
        if (type == 6) return "PLACEHOLDER_KEY_6";

        if (type == 12) return "PLACEHOLDER_KEY_12";
        if (type == 13) return "PLACEHOLDER_KEY_13";

        if (type == 51) return "PLACEHOLDER_KEY_51";

        if (type == 83) return "PLACEHOLDER_KEY_83";

        return "PLACEHOLDER_KEY_DEFAULT";
    }

    public interface onFinishedListener {
        void onFinished();
    }

    // false when the personal programme module is set to store its data locally only
    private static boolean shouldSyncRemotely(String eventId) {
        // Looks up the event's launcher for module type 43, then that launcher's personalsettings
        // row. With no launcher or no storelocally value, the result is true.
        ContentRecord settings = DatabaseHelper.queryFirstWhere("launchers",
                "moduletypeid = '43' AND eventid", eventId);

        boolean storeLocally = false;

        if (settings.hasValue("id")) {
            settings = DatabaseHelper.queryFirstWhere("personalsettings", "launcherid", settings.getText("id"));
            if (settings.hasValue("storelocally")) {
                storeLocally = settings.getTextOrDefault("storelocally", "0").equals("1");
            }
        }
        return !storeLocally;
    }

    /**
     * Runs DocumentOpenRunnable on a new thread, without the login or local-only checks the other
     * entry points use.
     */
    public static void startSyncThread(Context context, String eventId) {

        Thread thread = new Thread(new DocumentOpenRunnable(context, eventId));
        thread.start();
    }

    /**
     * Loads the personal programme in the background, or reports completion at once
     * when it is stored locally only.
     */
    public static void loadPersonalProgram(Context context, String eventId, PersonalProgram.onFinishedListener listener) {
        // In the local-only case the listener runs at once on the caller's thread. Otherwise
        // completion comes later from ProgramLoadTask's UI-thread post.
        if (!shouldSyncRemotely(eventId)) {
            listener.onFinished();
            return;
        }

        final Thread thread = new Thread(new ProgramLoadTask(context, eventId, listener));
        thread.start();
    }

    public static void addSessionToProgram(Context context, String eventId, String sessionId, String sessionObject) {
        // Does nothing for a logged-out user or a local-only programme. The server add runs on its
        // own thread and returns no result to the caller.
        if (!UserSession.isLoggedIn(context) || !shouldSyncRemotely(eventId)) {
            return;
        }

        final Thread thread = new Thread(new AddSessionRunnable(context, sessionId, sessionObject, eventId));
        thread.start();
    }

    public static void removeSessionFromProgram(Context context, String eventId, String sessionId, String sessionObject) {
        if (!UserSession.isLoggedIn(context) || !shouldSyncRemotely(eventId)) {
            return;
        }

        final Thread thread = new Thread(new RemoveSessionRunnable(context, sessionId, sessionObject, eventId));
        thread.start();
    }

    static void syncPersonalProgram(Context context, String eventId) {
        final String userId = UserSession.getUserId(context);

        // Without a user id nothing is requested and the existing rows stay as they are.
        if (StringUtils.isBlank(userId)) {

            AppConfig.Dev.logTagged("Personal Programme", "My program session list failed : User Id not present");
            return;
        }

        // RegisterSessionTask hashes the same fields with its type and id appended.
        String hashCode = DensityUtils.hash("tcadm" + getAppToken() + userId);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("appid", AppConfig.appId));
        nvps.add(new BasicNameValuePair("userid", userId));
        nvps.add(new BasicNameValuePair("externaluserid", ""));
        nvps.add(new BasicNameValuePair("eventid", eventId));
        nvps.add(new BasicNameValuePair("personalhash", hashCode));
        nvps.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(context, eventId)));

        String res = WebApi.requestByType("myprogram/sessionlist", nvps, context);

        AppConfig.Dev.logTagged("Personal Programme", "My program session list response : " + res);
        try {
            // Parsing happens before the delete, so a response that is not a JSON array throws and
            // the previous api rows are kept. Rows of other origins are not touched.
            final JSONArray result = new JSONArray(res);
            DatabaseHelper.deleteRows("persprog", "origin == 'api' AND eventid", eventId);

            final int resultLength = result.length();
            for (int x = 0; x < resultLength; x++) {

                final JSONObject item = result.getJSONObject(x);
                SyncParser.saveObject("sessions", item);

                // With participants, one persprog row is written per participant and any embedded
                // attendee is saved too. A missing participant field throws and ends the whole
                // loop; rows written so far stay.
                if (item.has("participants")) {

                    final JSONArray participants = item.getJSONArray("participants");
                    final int numParticipants = participants.length();
                    for (int i = 0; i < numParticipants; i++) {

                        final JSONObject participant = participants.getJSONObject(i);
                        final ContentValues value = new ContentValues();
                        value.put("sessionid", item.optString("id"));
                        value.put("eventid", item.optString("eventid"));
                        value.put("origin", "api");
                        value.put("attendeeid", participant.getString("attendeeid"));
                        value.put("mandatory", participant.getString("mandatory"));
                        value.put("meetingstatus", participant.getString("meetingstatus"));
                        value.put("meetingrole", participant.getString("meetingrole"));
                        DatabaseHelper.insert("persprog", value);

                        if (participant.has("attendee"))
                            SyncParser.saveAttendee(participant.getJSONObject("attendee"), true);

                    }
                } else {

                    // Without participants, the session is stored once for the current attendee.
                    // It is marked origin api, so the next sync deletes it.
                    final ContentValues value = new ContentValues();
                    value.put("sessionid", item.optString("id"));
                    value.put("eventid", item.optString("eventid"));
                    value.put("mandatory", item.optString("mandatory"));
                    value.put("attendeeid", UserSession.getAttendeeId(context));
                    value.put("origin", "api");
                    DatabaseHelper.insert("persprog", value);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
