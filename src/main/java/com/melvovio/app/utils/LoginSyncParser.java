/*
 * Parses streamed JSON login and event-sync responses, turning members named after SyncTableMap
 * tables into database rows and message, error and checklogin members into an Action result. Rows
 * are buffered in memory as NamedContentValues while the whole stream is read, and are written
 * only after parsing succeeds. They are committed in one transaction behind a wipe: clearable
 * tables for a login sync, the event's own rows for an event sync. Checklogin settings are copied
 * into SharedPreferences and usermodulesettings, and failure results clear the stored login.
 * getErrorMessage turns a returned Action into a localized alert text.
 */
package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.database.SyncTableMap;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvovio.app.modules.activityFeed1.ActivityFeedManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginSyncParser {
    private Context context;
    /**
     * Tables skipped by both deleteStaleTables and clearEventData.
     */
    private ArrayList<String> excludedTables = new SyncTableList(this);
    /**
     * Tables whose rows are all deleted before a login sync inserts new rows.
     */
    private ArrayList<String> clearableTables = new SyncSkipList(this);
    /**
     * Tables clearEventData leaves untouched when event data is replaced.
     */
    private ArrayList<String> keepTables = new SyncKeepList(this);

    /**
     * One pending database row together with the table it will be inserted into.
     */
    private static class NamedContentValues {
        public String tableName;
        public ContentValues values;

        public NamedContentValues(String tableName) {
            this.tableName = tableName;
            this.values = new ContentValues();
        }

        public void put(String key, String value) {
            values.put(key, value);
        }
    }

    /**
     * Continue is the default success value; getErrorMessage treats the activation values like
     * Continue and gives every other value an error text.
     */
    public enum Action {
        Continue,
        LoginText,
        LoginPincode,
        NoAccess,
        Suspended,
        ACTIVATION, ACTIVATION_WITH_PASSWORD_RECOVERY, PASSWORD_RECOVERY,
    }

    public LoginSyncParser(Context context) {
        this.context = context;
    }


    /**
     * Drops the stored login after a failed or suspended login: stay-logged-in becomes false, and
     * putString with null removes each id key. Does nothing when no session prefs exist.
     */
    private void clearLoginSettings() {
        SharedPreferences prefs = ModuleFlags.UserSession.getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("stayloggedin", false);
            editor.putString("userid", null);
            editor.putString("attendeeid", null);
            editor.putString("leadformid", null);
            editor.putString("userregistrantid", null);

            // commit writes synchronously, so the cleared state is stored before the caller
            // continues.
            editor.commit();
        }
    }

    /**
     * Empties every clearable table before a login sync inserts. Tables in neither list keep their
     * rows and receive the new rows on top, and excluded tables are skipped even if also listed as
     * clearable.
     */
    private void deleteStaleTables() {
        for (String table : SyncTableMap.tables.keySet()) {
            if (excludedTables.contains(table))
                continue;
            if (clearableTables.contains(table)) {
                // A failure on one table is logged and the loop goes on with the next.
                try {
                    DatabaseHelper.deleteRows(table, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes one event's rows from every synced table that is neither excluded nor kept, before
     * fresh event rows are inserted. With isSignOut, null replaces the event id in the eventid
     * deletes, and events get timestamp 0.
     */
    private void clearEventData(String eventId, boolean isSignOut) {
        for (String table : SyncTableMap.tables.keySet()) {
            try {
                if (excludedTables.contains(table))
                    continue;

                if (keepTables.contains(table))
                    continue;

                // The events table is matched by id rather than eventid, so its row is deleted by
                // the real id even on sign-out.
                if (table.equals("events")) {
                    DatabaseHelper.deleteRows(table, "id", eventId);
                    if (isSignOut) {
                        ContentValues cv = new ContentValues();
                        // On sign-out, timestamp 0 is written through an update call that is given
                        // no row condition.
                        cv.put("timestamp", "0");
                        DatabaseHelper.update("events", cv);
                    }
                } else if (table.equals("sessions")) {
                    // meeting sessions are kept
                    String $eventId = isSignOut ? null : eventId;
                    // The column argument carries the meeting == '0' condition in front of
                    // eventid, so only non-meeting sessions match.
                    DatabaseHelper.deleteRows(table, "meeting == '0' AND eventid", $eventId);
                } else {
                    String $eventId = isSignOut ? null : eventId;
                    DatabaseHelper.deleteRows(table, "eventid", $eventId);
                }

                // participants belong to the voting polls
                if (table.equals("votingpolls")) {
                    String $eventId = isSignOut ? null : eventId;
                    // parseVotingPolls builds participants rows from the same array as the polls,
                    // so both tables are cleared together.
                    DatabaseHelper.deleteRows("participants", "eventid", $eventId);
                }

            } catch (Exception ex) {
                // A failing table is logged and skipped, so the remaining tables are still
                // cleared.
                ex.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Reads the message string and, unless suspended, keeps reading the rest of the enclosing
     * object. Only a settings object is examined there and every other member is skipped, so
     * members after message never reach the caller's loop. A message containing NOT OK is a
     * failure, and SUSPENDED takes priority.
     */
    private Action parseMessage(JsonReader reader) throws IOException {
        Action result = Action.Continue;
        String message = reader.nextString();
        if (message.contains("NOT OK")) {
            if (message.contains("SUSPENDED"))
                result = Action.Suspended;
            else
                result = Action.LoginText;

            // A failed login also stores APPTYPE private in the TAPTARGET preferences.
            SharedPreferences prefs = context.getSharedPreferences("TAPTARGET", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            e.putString("APPTYPE", "private");
            e.commit();

        }

        // A suspended result returns at once and leaves the following members to the caller.
        if (result != Action.Suspended) {
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("settings")) {
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            // accountregistration and passwordrecovery combine in either order.
                            // For example, passwordrecovery 1 gives PASSWORD_RECOVERY, then
                            // accountregistration 1 turns it into
                            // ACTIVATION_WITH_PASSWORD_RECOVERY.
                            if ("accountregistration".equals(name)) {
                                String value = reader.nextString();
                                if (value.equals("1")) {
                                    if (result == Action.PASSWORD_RECOVERY) {
                                        result = Action.ACTIVATION_WITH_PASSWORD_RECOVERY;
                                    } else {
                                        result = Action.ACTIVATION;
                                    }
                                }
                            } else if ("passwordrecovery".equals(name)) {
                                String value = reader.nextString();
                                if (value.equals("1")) {
                                    if (result == Action.ACTIVATION) {
                                        result = Action.ACTIVATION_WITH_PASSWORD_RECOVERY;
                                    } else {
                                        result = Action.PASSWORD_RECOVERY;
                                    }
                                }
                            } else if (name.equals("pincodes")
                                    // Dont overwrite with a lower value.
                                    && Action.ACTIVATION_WITH_PASSWORD_RECOVERY != result && Action.ACTIVATION != result) {
                                // When an activation result is already set, pincodes falls through
                                // to skipValue. Otherwise 1 selects LoginPincode and any other
                                // value LoginText, replacing a Continue or PASSWORD_RECOVERY
                                // result.
                                String value = reader.nextString();
                                if (value.equals("1")) {
                                    result = Action.LoginPincode;
                                } else {
                                    result = Action.LoginText;
                                }
                            } else {
                                reader.skipValue();
                            }
                        }

                        // Closes settings; the outer loop then continues with the enclosing
                        // object's next member.
                        reader.endObject();

                    } else
                        reader.skipValue();
                } else
                    reader.skipValue();
            }
        }

        return result;
    }

    /**
     * Inserts the buffered rows in list order; both callers run this inside a transaction after
     * the wipe.
     */
    private void saveValues(ArrayList<NamedContentValues> values) {
        for (NamedContentValues v : values) {
            DatabaseHelper.insert(v.tableName, v.values);
        }
    }

    /**
     * Parses a login response. Rows are committed only when at least one known table was present,
     * so a response without table data keeps the current database. Any parse exception is logged,
     * and the rows collected before it are dropped, so the stored tables stay. saveLogin2 decides whether the
     * checklogin outcome replaces the result; when false it is parsed only for its side effects.
     */
    public Action parseResponse(InputStream response, boolean saveLogin2) {
        Action result = Action.Continue;
        ArrayList<NamedContentValues> values = new ArrayList<>();

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(response, StandardCharsets.UTF_8));
            // Lenient mode lets the reader accept non-strict JSON, such as unquoted names or
            // single-quoted strings.
            reader.setLenient(true);
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                // A timestamp member resets the result to Continue, so it overrides a result from
                // any earlier message or checklogin member.
                if (name.equals("timestamp")) {
                    result = Action.Continue;
                    reader.skipValue();
                } else if (name.equals("message")) {
                    result = parseMessage(reader);
                } else if (name.equals("checklogin")) {
                    Action r = parseCheckLogin(context, reader);
                    if (saveLogin2)
                        result = r;
                } else if (SyncTableMap.tables.containsKey(name)) {
                    // Passing a null eventId lets rows keep the eventid values carried in the
                    // records themselves.
                    values.addAll(parseRecords(name, reader, null));
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On any error the buffered rows are dropped, but a result already set is still
            // returned and still triggers the login cleanup below.
            values.clear();
        }

        // These three results mean the login failed, so the stored user ids are cleared.
        if (result == Action.LoginText || result == Action.Suspended || result == Action.LoginPincode) {
            clearLoginSettings();
        }


        if (values.size() > 0) {
            // The returned helper is unused; getInstance is called with this context before the
            // static transaction calls.
            DatabaseHelper.getInstance(context);
            DatabaseHelper.beginTransaction();

            // Wiping and inserting happen inside one transaction, which is marked successful only
            // after both have returned.
            this.deleteStaleTables();
            this.saveValues(values);

            DatabaseHelper.markTransactionSuccessful();
            DatabaseHelper.endTransaction();
        }

        return result;
    }

    public Action parseLogin(InputStream response) {
        return this.parseResponse(response, false);
    }

    public Action parseEventData(InputStream response, String eventId) {
        return parseEventResponse(response, eventId, false);
    }

    /**
     * Parses an event data response for eventId. Rows take the same buffer-then-commit path as in
     * parseResponse, but the prior wipe is clearEventData for this event, and error, votingpolls
     * and activityfeedchannels members get their own handling.
     */
    public Action parseEventResponse(InputStream response, String eventId, boolean isSignOut) {
        ArrayList<String> eventTables = new ArrayList<String>();

        Action result = Action.Continue;

        SharedPreferences prefs = ModuleFlags.UserSession.getPrefs(context, eventId);

        // With no response, no connection and a pending offline logout for this event, nothing is
        // parsed and null is returned.
        if (response == null && !NetworkUtils.isConnected()) {
            // prefs may be null when no session exists for the event.
            if (prefs != null && prefs.getBoolean("offlinelogout", false)) {
                return null;
            }
        }

        // Every other call clears the offline logout flag before parsing.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("offlinelogout", false);
            editor.commit();
        }


        ArrayList<NamedContentValues> values = new ArrayList<>();

        try {
            // A null response that passes the check above throws here. The exception is caught
            // below, so the event is still marked and an empty table list is saved.
            JsonReader reader = new JsonReader(new InputStreamReader(response, StandardCharsets.UTF_8));
            reader.setLenient(true);

            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("registrants")) {
                    // The server's registrants member is stored under the local table name
                    // registrant, both in the table list and for parsing.
                    name = "registrant";
                }

                // Every top-level member name is recorded, including timestamp and message, and
                // saved for the event at the end.
                eventTables.add(name.toString());

                if (name.equals("timestamp")) {
                    result = Action.Continue;
                    reader.skipValue();
                } else if (name.equals("message")) {
                    result = parseMessage(reader);
                } else if (name.equals("error")) {
                    result = parseError(reader);
                } else if (name.equals("checklogin")) {
                    // Unlike in parseResponse, a checklogin result here always replaces the
                    // current result.
                    result = parseCheckLoginSettings(context, reader, eventId);
                } else if (name.equals("votingpolls")) {
                    // votingpolls is matched before the generic table check so its nested
                    // participants become rows of their own.
                    parseVotingPolls(reader, eventId, values);
                } else if (SyncTableMap.tables.containsKey(name)) {

                    // Passing eventId makes parseRecords stamp every row with this event and drop
                    // any eventid the record carries.
                    values.addAll(parseRecords(name, reader, eventId));
                } else if ("activityfeedchannels".equals(name)) {
                    ActivityFeedManager activityFeedManager = new ActivityFeedManager();
                    activityFeedManager.parseTopicsFromEvent(reader, eventId);

                } else {
                    reader.skipValue();
                }

            }

            reader.endObject();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            values.clear();
        }


        if (values.size() > 0) {
            DatabaseHelper.getInstance(context);
            DatabaseHelper.beginTransaction();

            // Old event rows are deleted and the new ones inserted in the same transaction;
            // notifications are rescheduled only after it ends.
            this.clearEventData(eventId, isSignOut);
            this.saveValues(values);

            DatabaseHelper.markTransactionSuccessful();
            DatabaseHelper.endTransaction();

            PersonalProgram2 pp = new PersonalProgram2();
            pp.rescheduleNotifications(context, eventId, false);
        }

        // Mark the event as loaded through the event call
        ContentValues cv = new ContentValues();
        // Written even when parsing failed or produced no rows.
        cv.put("datafromgeteventcall", "1");
        DatabaseHelper.updateWithArgs("events", cv, "id = ?", new String[]{eventId});

        ModuleFlags.UserSession.saveTableNames(eventId, eventTables);
        return result;
    }

    /**
     * Maps a result to an alert text, where null means no error. Results not listed, such as
     * PASSWORD_RECOVERY, keep the generic Unable to login text.
     */
    public static String getErrorMessage(Action result) {
        String errorMessage = "Unable to login";

        if (result == Action.Continue || result == Action.ACTIVATION || result == Action.ACTIVATION_WITH_PASSWORD_RECOVERY) {
            errorMessage = null;
        } else if (result == Action.Suspended) {
            errorMessage = Localization.ThemeColors.getString("login_alert_message_account_suspended");
        } else if (result == Action.LoginPincode || result == Action.LoginText) {
            errorMessage = Localization.ThemeColors.getString("login_alert_message_incorrect_credentials");
        } else if (result == Action.NoAccess) {
            errorMessage = Localization.ThemeColors.getString("login_alert_message_no_access_to_module");
        }

        return errorMessage;
    }

    /**
     * Each poll object becomes a votingpolls row, and each entry of its participants array becomes
     * a participants row. All are appended to recordValues, with participant rows ahead of their
     * poll row. Keys outside the table's columns and id are skipped, as are null values.
     */
    private void parseVotingPolls(JsonReader reader, String eventId, ArrayList<NamedContentValues> recordValues) throws IOException {
        reader.beginArray();
        List<String> tableColumns = Arrays.asList(SyncTableMap.tables.get("votingpolls"));

        String votingPollId = null;
        while (reader.hasNext()) {
            reader.beginObject();

            NamedContentValues values = new NamedContentValues("votingpolls");

            while (reader.hasNext()) {
                String key = reader.nextName();

                if (tableColumns.contains(key) || key.equals("id")) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        String value = reader.nextString();
                        values.put(key, value);

                        // Participants are linked to the last id read, so the id key must come
                        // before participants in the object to link them to this poll.
                        if (key.equals("id")) {
                            votingPollId = value;
                        }
                    }
                } else if (key.equals("participants")) {
                    reader.beginArray();

                    List<String> tableColumns2 = Arrays.asList(SyncTableMap.tables.get("participants"));

                    while (reader.hasNext()) {
                        reader.beginObject();

                        NamedContentValues values2 = new NamedContentValues("participants");
                        while (reader.hasNext()) {
                            String key2 = reader.nextName();
                            if (tableColumns2.contains(key2) || key2.equals("id")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                } else {
                                    String value2 = reader.nextString();
                                    if (key2.equals("id")) {
                                        // A participant's own id is stored as participantid, and
                                        // the event id is added alongside it.
                                        values2.put("participantid", value2);
                                        values2.put("eventid", eventId);
                                    } else {
                                        values2.put(key2, value2);
                                    }
                                }
                            } else {
                                reader.skipValue();
                            }
                        }

                        if (eventId != null)
                            values.put("eventid", eventId);
                        values2.put("votingpollid", votingPollId);

                        recordValues.add(values2);
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }

            if (eventId != null)
                values.put("eventid", eventId);

            recordValues.add(values);
            reader.endObject();
        }
        reader.endArray();
    }


    /**
     * Only the exact text User has no access to this event yields NoAccess. Any error containing
     * SUSPENDED yields Suspended, and other errors leave Continue.
     */
    private Action parseError(JsonReader reader) throws IOException {
        Action result = Action.Continue;

        String error = reader.nextString();
        if (error.equals("User has no access to this event")) {
            result = Action.NoAccess;
        }

        if (error.contains("SUSPENDED"))
            result = Action.Suspended;

        return result;
    }

    /**
     * The empty event id makes parseCheckLoginSettings write the identity only to the app-wide
     * prefs and never clear the fingerprint login.
     */
    public static Action parseCheckLogin(Context context, JsonReader reader) throws IOException {
        return parseCheckLoginSettings(context, reader, "");
    }


    /**
     * Reads a checklogin object, mirrors its settings into usermodulesettings, and derives the
     * result from its message member. On success, the identity then goes to the app-wide prefs
     * when eventId is empty, or to that event's prefs otherwise. Permissions reach the app-wide
     * prefs on every call.
     */
    public static Action parseCheckLoginSettings(Context context, JsonReader reader, String eventId) throws IOException {

        Action result = Action.Continue;
        reader.beginObject();

        String userId = null;
        String attendeeId = null;
        String leadFormId = null;
        String externalUserId = null;
        String role = null;
        String userRegistrantId = null;
        // Stays true unless the server sends exactly 0.
        boolean stayLoggedIn = true;
        String permissions = null;

        String appId = null;
        String settingId = null;

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("settings")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name2 = reader.nextName();

                    if (reader.peek() != JsonToken.NULL) {
                        if (name2.equals("attendeeid")) {
                            attendeeId = reader.nextString();
                        } else if (name2.equals("leadformid")) {
                            leadFormId = reader.nextString();
                        } else if (name2.equals("permissions")) {
                            permissions = reader.nextString();
                        } else if (name2.equals("externaluserid")) {
                            externalUserId = reader.nextString();
                        } else if (name2.equals("userid")) {
                            userId = reader.nextString();
                            // A user id of 0 is treated as no user.
                            if (userId != null && userId.equals("0"))
                                userId = null;
                        } else if (name2.equals("role")) {
                            role = reader.nextString();
                        } else if (name2.equals("userregistrantid")) {
                            userRegistrantId = reader.nextString();

                        } else if (name2.equals("stayloggedin")) {
                            String stayLogin = reader.nextString();
                            if (stayLogin != null && stayLogin.equals("0")) {
                                stayLoggedIn = false;
                            }
                        } else if (name2.equals("id")) {
                            settingId = reader.nextString();
                        } else if (name2.equals("appid")) {
                            appId = reader.nextString();
                        } else {
                            reader.skipValue();
                        }

                    } else {
                        // Null members are skipped and trigger no database write.
                        reader.skipValue();
                        continue;
                    }

                    // The row is rebuilt and replaced after each non-null setting, so the last
                    // replace holds every value read; values not yet seen are written as null.
                    ContentValues iv = new ContentValues();

                    iv.put("id", settingId);
                    iv.put("appid", appId);
                    iv.put(SessionPrefKeys.stayLoggedIn, stayLoggedIn ? "1" : "0");
                    iv.put(SessionPrefKeys.permissions, permissions);
                    iv.put(SessionPrefKeys.userRegistrantId, userRegistrantId);
                    iv.put(SessionPrefKeys.externalUserId, externalUserId);
                    DatabaseHelper.replace("usermodulesettings", iv);
                }

                reader.endObject();

            } else if (name.equals("message")) {
                String message = reader.nextString();
                // NOT OK or ERROR IN LOGIN marks failure. The fingerprint login is cleared only
                // when an event id was given and settings came before message, so appId is already
                // known.
                if (message.contains("NOT OK") || message.contains("ERROR IN LOGIN")) {
                    if (message.contains("SUSPENDED"))
                        result = Action.Suspended;
                    else
                        result = Action.LoginText;

                    if (!StringUtils.isBlank(appId) && !StringUtils.isBlank(eventId)) {
                        PrefsUtils.FingerprintLogin.clearLogin(context, appId, eventId);
                    }
                }
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        SharedPreferences prefs = ModuleFlags.UserSession.getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Identity fields reach the app-wide prefs only on success of the global call;
            // permissions are written either way, null included.
            if (result == Action.Continue && eventId.isEmpty()) {
                editor.putString("userid", userId);
                editor.putString("attendeeid", attendeeId);
                editor.putString("leadformid", leadFormId);
                editor.putString("externaluserid", externalUserId);
                editor.putString("role", role);
                editor.putString("userregistrantid", userRegistrantId);
                editor.putBoolean("stayloggedin", stayLoggedIn);
            }

            editor.putString("permissions", permissions);
            editor.commit();
        }

        // Event calls also store the identity, without stayloggedin, in that event's own prefs.
        if (!eventId.isEmpty()) {
            SharedPreferences eventSessionPrefs;
            if (!eventId.equals(""))
                eventSessionPrefs = ModuleFlags.UserSession.getPrefs(context, eventId);
            else
                eventSessionPrefs = ModuleFlags.UserSession.getPrefs(context);
            if (eventSessionPrefs != null) {
                SharedPreferences.Editor editor = eventSessionPrefs.edit();
                if (result == Action.Continue && editor != null) {
                    editor.putString("userid", userId);
                    editor.putString("attendeeid", attendeeId);
                    editor.putString("leadformid", leadFormId);
                    editor.putString("externaluserid", externalUserId);
                    editor.putString("role", role);
                    editor.putString("userregistrantid", userRegistrantId);
                }

                editor.commit();
            }
        }

        return result;
    }


    /**
     * Reads a table's array of record objects into rows. Only keys in the table's columns are
     * kept, plus id, loggingpath, appid, venueid, and eventid when no eventId was passed; null
     * values are skipped. A non-null eventId is put on every row after its keys are read.
     */
    private ArrayList<NamedContentValues> parseRecords(String table, JsonReader reader, String eventId) throws IOException {
        ArrayList<NamedContentValues> values = new ArrayList<>();

        if (table.equals("launchers")) {
            table += "";
        }

        List<String> tableColumns = Arrays.asList(SyncTableMap.tables.get(table));


        reader.beginArray();

        boolean isImageUrls = false;

        while (reader.hasNext()) {
            reader.beginObject();
            NamedContentValues v = new NamedContentValues(table);
            // Reset for each record, so one record's imageurl does not block the next record's
            // image fallback.
            isImageUrls = false;


            boolean isLastName = false;
            while (reader.hasNext()) {
                String key = reader.nextName();

                // These keys are renamed before the column check; for example, order is matched
                // and stored as order_value.
                if (key.equals("table") || key.equals("order") || key.equals("autoincrement"))
                    key = key + "_value";


                // For speakers, once a lastname is present it is stored as name
                if (table.equals("speakers")) {
                    // For example, {name: A, lastname: B} stores name B, since put replaces A;
                    // with lastname first, the later name is skipped.
                    if (key.equals("lastname"))
                        isLastName = true;

                    if (isLastName) {
                        if (key.equals("name")) {
                            reader.skipValue();
                            continue;
                        } else if (key.equals("lastname")) {
                            key = "name";
                        }
                    }
                }


                if (table.equals("registrant")) {
                    // Save the user email
                    if (reader.peek() != JsonToken.NULL && key.equals("email")) {
                        // The email is saved to the user session and stored on the row without the
                        // column check.
                        String email = reader.nextString();
                        ModuleFlags.UserSession.saveEmail(context, email);

                        v.put("email", email);
                        continue;
                    }
                }

                // reg_roles arrives as an array and is stored joined by commas, so [a, b] becomes
                // a,b and [] an empty string. It skips the column check.
                if (key.equalsIgnoreCase("reg_roles")) {
                    reader.beginArray();

                    String tmp = "";
                    while (reader.hasNext()) {
                        String reg_role = reader.nextString();
                        if (StringUtils.isBlank(tmp))
                            tmp = reg_role;
                        else
                            tmp += ("," + reg_role);
                    }
                    v.put("reg_roles", tmp);

                    reader.endArray();
                    continue;
                }

                if (tableColumns.contains(key) || key.equals("id") || key.equals("loggingpath")
                        || key.equals("appid") || (eventId == null && key.equals("eventid")) || key.equals("venueid")) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {

                        String value = reader.nextString();
                        v.put(key, value);
                        if (key.equals("imageurl"))
                            isImageUrls = true;

                        // A title is also copied into name when the table has a name column.
                        if (key.equals("title") && tableColumns.contains("name")) {
                            v.put("name", value);
                        }


                        // An image or thumbnail value fills imageurl only while no imageurl key
                        // has been read, and a later imageurl replaces it. For example, image a
                        // then imageurl b leaves b.
                        if (tableColumns.contains("imageurl") && (key.equals("image") || key.equals("image_thumb1") || key.equals("imagethumb") || key.equals("thumblogo"))) {
                            if (!isImageUrls) {
                                v.put("imageurl", value);
                            }
                        }

                    }
                } else {
                    reader.skipValue();
                }
            }

            if (eventId != null) {
                v.put("eventid", eventId);
            }

            values.add(v);
            reader.endObject();
        }
        reader.endArray();
        return values;
    }


}
