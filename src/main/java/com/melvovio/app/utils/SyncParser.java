/*
 * Writes JSON objects from sync responses into local database tables through DatabaseHelper.
 * saveObjectWithValues is the core: it seeds ContentValues with optional per-table preset values
 * and copies the JSON fields listed for the table in SyncTableMap, plus id, eventid, appid and
 * loggingpath. It then updates the row by id and inserts when no row changed, while
 * saveObjectByKeys does the same with a caller-supplied where clause. The entity methods chain
 * these for registrants, leads, conversations and their nested objects, catching every failure and
 * printing or logging it instead of throwing.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.database.SyncTableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncParser {

    /**
     * Upserts an attendee; with isMeeting set, the row also gets meetingAttendee "1". Errors are
     * logged, not thrown.
     */
    public static void saveAttendee(JSONObject postparam, boolean isMeeting) {

        try {
            HashMap<String, ContentValues> masterParams = new HashMap<String, ContentValues>();
            ContentValues cv = new ContentValues();
            if (isMeeting) {
                cv.put("meetingAttendee", "1");
            }
            masterParams.put("attendees", cv);
            saveObjectWithValues("attendees", postparam, masterParams);
        } catch (Exception ex) {
            AppConfig.Dev.logTagged("Parser", "Error while parsing the attendee");
        }
    }

    /**
     * Writes the same JSON to both registrant and tmp_registrant, which share one column list
     * because the "tmp_" prefix is removed before lookup. Metavalues are replaced rather than
     * merged: all rows for this registrant are deleted first. If reading id fails, both rows are
     * already written, but metavalues, mood and interests are skipped.
     */
    public static void saveRegistrant(JSONObject contentRegistrant) {
        try {
            saveObject("registrant", contentRegistrant);
            saveObject("tmp_registrant", contentRegistrant);
            String registrantId = contentRegistrant.getString("id");

            // metavalues
            if (contentRegistrant.has("metavalues")) {
                // delete previous
                DatabaseHelper.deleteRows("registrantmetavalue", "registrantid", registrantId);

                // parse metavalues
                saveObjects("registrantmetavalue", contentRegistrant.getJSONArray("metavalues"));
            }
            // mood is saved only when it is a JSON object, so other values such as null are
            // skipped. Interests are upserted without deleting earlier rows.
            if (contentRegistrant.has("mood") && contentRegistrant.get("mood") instanceof JSONObject) {
                JSONObject jo_mood = contentRegistrant.getJSONObject("mood");
                saveObject("mood", jo_mood);
            }
            // interests
            if (contentRegistrant.has("interests")) {
                saveObjects("interests", contentRegistrant.getJSONArray("interests"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts a lead with deleted "0" and synced "1" as presets. A JSON field of the same name
     * listed for the table overwrites them, because JSON columns are copied after the presets.
     * Nested scanner and registrant objects are then saved, the registrant together with its
     * metavalues, mood and interests.
     */
    public static void saveLead(JSONObject item) {
        try {
            HashMap<String, ContentValues> masterParams = new HashMap<String, ContentValues>();
            ContentValues cv = new ContentValues();
            cv.put("deleted", "0");
            cv.put("synced", "1");
            masterParams.put("leads", cv);
            saveObjectWithValues("leads", item, masterParams);

            if (item.has("scanner")) {
                JSONObject jsonObject = item.getJSONObject("scanner");
                saveObject("scanner", jsonObject);
            }
            if (item.has("registrant")) {
                JSONObject registrant = item.getJSONObject("registrant");
                saveRegistrant(registrant);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Upserts a conversation, then rebuilds its participant rows: existing rows are deleted, each
     * participant is saved as a registrant, and only those with status "joined" get a
     * conversationparticipant row. A participant without a status throws, which ends the rest of
     * the work through the catch.
     */
    public static void saveConversation(JSONObject jo_obj, String rid) {
        try {
            saveObjectWithValues("conversation", jo_obj, null);
            if (jo_obj.has("participants")) {
                JSONArray ja_participants = jo_obj.getJSONArray("participants");
                DatabaseHelper.deleteRows("conversationparticipant", "conversationid", jo_obj.getString("id"));
                for (int i = 0; i < ja_participants.length(); i++) {
                    JSONObject jo_participant = ja_participants.getJSONObject(i);
                    saveRegistrant(jo_participant);
                    if (jo_participant.getString("status").equals("joined")) {
                        ContentValues cvParticipant = new ContentValues();
                        cvParticipant.put("eventid", jo_obj.getString("eventid"));
                        cvParticipant.put("conversationid", jo_obj.getString("id"));
                        cvParticipant.put("registrantid", jo_participant.getString("id"));
                        cvParticipant.put("status", jo_participant.getString("status"));
                        DatabaseHelper.insert("conversationparticipant", cvParticipant);
                    }
                }
                // A nameless two-person conversation records the other participant as
                // one_on_one_registrant_id: with ids A and B and rid A, it stores B. A null or
                // missing name counts as nameless. If neither id equals rid, both updates run and
                // B is kept.
                if (ja_participants.length() == 2
                        && (jo_obj.isNull("name") || jo_obj.getString("name").equals(""))) {
                    for (int i = 0; i < ja_participants.length(); i++) {
                        JSONObject jo_participant = ja_participants.getJSONObject(i);
                        if (!jo_participant.getString("id").equals(rid)) {
                            ContentValues cvConversation = new ContentValues();
                            cvConversation.put("one_on_one_registrant_id", jo_participant.getString("id"));
                            DatabaseHelper.updateWithArgs("conversation", cvConversation, "id = ?",
                                    new String[]{jo_obj.getString("id")});
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveObjects(String tableName, JSONArray array) {
        saveObjectArrayWithValues(tableName, array, null);
    }

    /**
     * Each element is matched by whereClause, with its ? arguments read from the element's keys in
     * order.
     */
    public static void saveObjectsByKeys(String tableName, JSONArray olds,
                                         String whereClause, String[] keys) {
        saveObjectsByKeysWithValues(tableName, olds, null, whereClause, keys);
    }

    public static void saveObject(String tableName, JSONObject obj) {
        saveObjectWithValues(tableName, obj, null);
    }

    /**
     * Preset values are converted with toString and copied first, so JSON values for the same
     * column overwrite them.
     */
    private static void saveObjectWithValues(String tableName, JSONObject obj,
                                             HashMap<String, ContentValues> masterParams) {
        try {
            ContentValues cv = new ContentValues();

            if (masterParams != null) {
                if (masterParams.containsKey(tableName)) {
                    Set<Map.Entry<String, Object>> params = masterParams
                            .get(tableName).valueSet();
                    for (Map.Entry<String, Object> param : params) {
                        cv.put(param.getKey().toString(), param.getValue()
                                .toString());
                    }
                }
            }

            String[] virtualColumns = new String[]{"id", "eventid", "appid",
                    "loggingpath"};
            // The table must have a column list in SyncTableMap; without one the lookup gives
            // null, the list cannot be built, the exception is caught and nothing is written.
            List<String> columns = new ArrayList<>(Arrays.asList(SyncTableMap.columns
                    .get(tableName.replace("tmp_", ""))));
            // The four shared columns are appended after the table's own, so a JSON value for one
            // of them is copied last.
            columns.addAll(Arrays.asList(virtualColumns));

            for (String column : columns) {
                // For personal_download, the JSON autoincrement value is stored as id when the
                // loop reaches autoincrement_value. Because id is checked later in the list, a
                // JSON id still replaces it.
                if (tableName.equalsIgnoreCase("personal_download")
                        && column.equalsIgnoreCase("autoincrement_value")
                        && obj.has("autoincrement") && !obj.isNull("autoincrement")) {
                    cv.put("id", obj.optString("autoincrement").trim());
                } else if (obj.has(column) && !obj.isNull(column)) {
                    // Only present, non-null fields are copied, trimmed as text, so absent fields
                    // leave the existing column untouched on update.
                    cv.put(column, obj.optString(column).trim());
                }
            }

            // This is an upsert by id. With no id in the values, getAsString gives null and the
            // argument becomes the text "null", so usually no row matches and the object is
            // inserted.
            String where = "id = ?";
            int rowEffected = DatabaseHelper.updateWithArgs(tableName, cv, where,
                    new String[]{String.valueOf(cv.getAsString("id"))});

            if (rowEffected == 0) {

                DatabaseHelper.insert(tableName, cv);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each element is saved independently, and a non-object element throws and is skipped. The
     * array itself must not be null.
     */
    public static void saveObjectArrayWithValues(String tableName, JSONArray array,
                                                 HashMap<String, ContentValues> masterParams) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);

                saveObjectWithValues(tableName, obj, masterParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A null or empty array writes nothing.
     */
    public static void saveObjectsByKeysWithValues(String tableName, JSONArray olds,
                                                   HashMap<String, ContentValues> masterParams, String whereClause,
                                                   String[] whereValueKeys) {
        if (olds != null && olds.length() > 0) {
            for (int i = 0; i < olds.length(); i++) {
                try {
                    JSONObject obj = olds.getJSONObject(i);
                    saveObjectByKeys(tableName, obj, masterParams, whereClause,
                            whereValueKeys);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like saveObjectWithValues, but matches rows with whereClause and copies values with
     * getString, untrimmed; there is no personal_download special case.
     */
    private static void saveObjectByKeys(String tableName, JSONObject obj, HashMap<String,
            ContentValues> masterParams, String whereClause, String[] whereValueKeys) {
        try {
            ContentValues cv = new ContentValues();

            if (masterParams != null && masterParams.containsKey(tableName)) {
                Set<Map.Entry<String, Object>> params = masterParams.get(tableName).valueSet();

                for (Map.Entry<String, Object> param : params) {
                    cv.put(param.getKey().toString(), param.getValue().toString());
                }
            }

            String[] virtualColumns = new String[]{"id", "eventid", "appid", "loggingpath"};
            List<String> columns = new ArrayList<>(Arrays.asList(SyncTableMap.columns.get(tableName.replace("tmp_", ""))));
            columns.addAll(Arrays.asList(virtualColumns));

            for (String column : columns) {
                if (obj.has(column) && !obj.isNull(column)) {
                    cv.put(column, obj.getString(column));
                }
            }

            int rowEffected = 0;
            String[] whereValues = null;
            // Where arguments are read from the object in key order. For keys
            // {"eventid","registrantid"} and clause "eventid = ? AND registrantid = ?", each
            // element supplies its own two values. A missing key throws, and nothing is written
            // for that element.
            if (whereValueKeys != null && whereValueKeys.length > 0) {
                whereValues = new String[whereValueKeys.length];
                for (int i = 0, len = whereValueKeys.length; i < len; i++) {
                    whereValues[i] = obj.getString(whereValueKeys[i]);
                }
            }
            // Without a clause or arguments, no update is tried and the row is always inserted.
            if (!StringUtils.isBlank(whereClause) && whereValues != null && whereValues.length > 0) {
                rowEffected = DatabaseHelper.updateWithArgs(tableName, cv, whereClause, whereValues);
            }

            if (rowEffected <= 0) {
                DatabaseHelper.insert(tableName, cv);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves each element with cv as its preset values. When both keys are non-blank, it sets
     * extraKey to the element's jsonKey value, or "" when that is absent; for extraKey "parentid"
     * and jsonKey "id", each row gets its own id there. The same cv instance is reused and changed
     * for every element, including one passed by the caller, which ends up holding the last
     * element's value.
     */
    public static void saveObjectArrayWithExtra(String tableName, JSONArray array, ContentValues cv,
                                                String extraKey, String jsonKey) {
        JSONObject obj;

        for (int i = 0; i < array.length(); i++) {
            try {
                obj = array.getJSONObject(i);

                if (!StringUtils.isBlank(extraKey) && !StringUtils.isBlank(jsonKey)) {
                    if (cv == null) {
                        cv = new ContentValues();
                    }
                    cv.put(extraKey,
                            obj.optString(jsonKey, ""));
                }
                HashMap<String, ContentValues> hm = new HashMap<>();
                hm.put(tableName, cv);
                saveObjectWithValues(tableName, obj, hm);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
