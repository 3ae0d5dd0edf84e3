/*
 * Carries out the question actions of an event's ask-a-question feature. Each request code given
 * to execute is routed to one method, which either posts the request's name-value pairs to a
 * server endpoint through WebApi.postStream or runs a caller-supplied SQL query on the local
 * database. A server reply counts as a success only when its status is the text 200 and its error
 * is empty; the changed fields are then written to the local question table and echoed back in a
 * ContentRecord. Fetching questions upserts every returned question and registrant, and on the
 * first page it first clears the stored questions of that session or speaker. Results are plain
 * Objects, so callers must check the type: null for no usable reply, a String error, a
 * ContentRecord, a JSONObject, a list of records, or the request itself carrying records.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.WebApi;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncOperationCallback;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * execute receives an AsyncInputOperations carrying a numeric code and a payload, and returns an
 * Object whose type depends on which handler the code selects. Apart from the Context, the class
 * keeps no state between calls, so each call works only from its payload, the server reply and the
 * database.
 */
public class QuestionOperations implements AsyncOperationCallback {


    /**
     * Only passed along to WebApi.postStream with each server call; no method here reads it
     * otherwise.
     */
    private Context context;

    public QuestionOperations(Context context) {
        this.context = context;
    }

    @Override
    public Object execute(AsyncInputOperations inputOperation) {
        // The payload is cast before the switch, so a payload of any other type throws
        // ClassCastException for every code, including codes that would fall to default.
        QuestionRequestObject param = (QuestionRequestObject) inputOperation.getPayload();
        // Codes are matched exactly, and the chosen handler's result is returned unchanged to the
        // caller.
        switch (inputOperation.getCode()) {
            case 100018: // Pull back from speaker
                return pullFromSpeaker(param);

            case 10001: // Add a question
                return addQuestion(param);

            // Both codes share one handler, which is given the whole operation rather than the
            // cast payload and reads the payload again itself.
            case 10003:
            case 10033: // Getting the questions
                return getQuestions(inputOperation);

            case 100015: // Getting all questions from the db
                return loadAllQuestions(param);


            case 10002: // Loading the questions for speaker app
                return loadSpeakerQuestions(param);

            case 10012: // Showing in external screen
                return showOnExternalScreen(param);

            case 10016: // Removing from external screen
                return removeFromExternalScreen(param);

            case 10011: // Send to speaker
                return sendToSpeaker(param);

            case 10010: // Deny question
                return denyQuestion(param);

            case 10013: // Delete question
                return deleteQuestion(param);

            case 10009: // Question approval
                return approveQuestion(param);

            case 10008: // Unanswered to answered
                return markAnswered(param);

            case 100017: // Answered to unanswered
                return markUnanswered(param);

            case 10004: // Add like
                return addLike(param);

            case 10005: // Remove like
                return removeLike(param);

            case 10006: // Add dislike
                return addDislike(param);

            case 10007: // Remove dislike
                return removeDislike(param);

            case 100014: // Send answer
                return sendAnswer(param);

            // An unknown code does no work and yields null, the same value the network handlers
            // give when no reply arrives, so a caller can't tell the two apart from the result
            // alone.
            default:
                return null;
        }
    }

    // Pull a question back from the speaker
    private Object pullFromSpeaker(QuestionRequestObject param) {
        // Posts a copy of the request's pairs, together with the request's isEnabled flag; a null
        // stream means no reply was obtained, and the method falls through to return null.
        InputStream stream = WebApi.postStream("question/pullbackfromspeaker", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            // parseJsonResponse gives null for an unreadable or non-JSON body, which also ends in
            // null.
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                // optString returns an empty string for a missing key, so an absent error field
                // counts as no error, while an absent status fails the check below.
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                // Success needs status equal to 200 as text, ignoring case, and an empty error.
                // For example, status 200 with error "denied" takes the else branch and returns
                // "denied", and status 500 with no error returns an empty string.
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        // Only questionid and questionstatus are read from data. They go into the
                        // returned record under the local column names id and
                        // question_questionstatus, and the status also goes into the values used
                        // to update the row.
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String questionstatus = optJSONObject.optString("questionstatus");
                            record.values.put("id", questionId);
                            record.values.put("question_questionstatus", questionstatus);
                            values.put("question_questionstatus", questionstatus);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing response pull from speaker " + e.getMessage());
                    }
                    try {
                        // The update runs only when data supplied fields. Without data, questionId
                        // stays empty, no update is attempted, and the record comes back with no
                        // values.
                        if (values.keySet() != null && values.keySet().size() > 0) {
                            DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question pull from speaker status " + e.getMessage());
                    }
                    // The record is returned even if the database update failed, since that
                    // failure is only logged.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code Pull from speaker api status: " + status + "error: " + error);
                    // On a server-side failure the error text itself is the result. It can be an
                    // empty string when only the status was wrong, so a caller must not treat an
                    // empty String as success.
                    return error;
                }
            }
        }
        return null;
    }

    /**
     * Reads the whole body line by line and parses it as one JSON object. Line breaks are dropped
     * when joining, which JSON allows between tokens. Any read or parse failure is logged and
     * yields null, which every caller treats as no usable reply.
     */
    private JSONObject parseJsonResponse(InputStream stream) {
        try {
            // UTF-8 is named explicitly, so the decoding doesn't depend on the device's default
            // charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = br.readLine()) != null)
                responseStrBuilder.append(inputStr);
            // A body that is empty or whose top level is an array makes the constructor throw
            // JSONException, which is caught below and gives null.
            return new JSONObject(responseStrBuilder.toString());
        } catch (IOException | JSONException je) {
            AppConfig.Dev.log(je.getMessage());
        }
        return null;
    }

    // Save the registrants
    private void saveRegistrants(JSONObject data) {
        // Walks every key of the registrant object; the keys themselves are not stored, only the
        // registrant object under each one.
        Iterator<String> iter = data.keys();
        while (iter.hasNext()) {
            // Each entry has its own try, so a bad entry is logged and skipped while the remaining
            // entries are still saved.
            try {
                String key = iter.next();
                // The cast throws ClassCastException when a value is not a JSON object, and the
                // catch turns that into a skipped entry.
                JSONObject JO = (JSONObject) data.get(key);
                ContentValues values = new ContentValues();
                // Server fields with the registrant_ prefix are mapped to the local registrant
                // columns without the prefix; a missing field is stored as an empty string,
                // because optString returns that default.
                values.put("id", JO.optString("registrant_id"));
                values.put("external_id", JO.optString("registrant_external_id"));
                values.put("eventid", JO.optString("registrant_eventid"));
                values.put("scancode", JO.optString("registrant_scancode"));
                values.put("name", JO.optString("registrant_name"));
                values.put("firstname", JO.optString("registrant_firstname"));
                values.put("imageurl", JO.optString("registrant_imageurl"));
                values.put("email", JO.optString("registrant_email"));
                values.put("company", JO.optString("registrant_company"));
                // Upsert by id: it looks up the first registrant row with this id, updates that
                // row if it exists and inserts a new one otherwise. An entry without registrant_id
                // is looked up and written with an empty id.
                boolean exists = DatabaseHelper.queryFirstWhere("registrant", "id", JO.optString("registrant_id")).hasValue("id");
                if (exists) {
                    DatabaseHelper.updateWithArgs("registrant", values, "id=?", new String[]{JO.optString("registrant_id")});
                } else {
                    DatabaseHelper.insert("registrant", values);
                }
            } catch (Exception e) {
                AppConfig.Dev.logTagged("Ask a question", "Error while updating or inserting registrant data " + e.getMessage());
            }
        }
    }

    // Add questions
    private Object addQuestion(QuestionRequestObject param) {
        // Unlike the other server actions, the parsed reply is returned as is, with no status
        // check and no database write. The caller receives the JSONObject, or null when there was
        // no reply or the body could not be parsed.
        InputStream stream = WebApi.postStream("question/add", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            return parseJsonResponse(stream);
        }
        return null;
    }

    // Get questions
    private Object getQuestions(AsyncInputOperations inputOperation) {
        // Starts empty, so a parse failure below still puts an empty list, never null, on the
        // returned request.
        List<ContentRecord> records = new ArrayList<>();
        QuestionRequestObject param = (QuestionRequestObject) inputOperation.getPayload();
        InputStream stream = WebApi.postStream("question/get", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                // Scans the same pairs that were sent to the server, to learn which page and which
                // session or speaker was requested.
                List<ParcelableNameValuePair> questions = param.getQuestions();
                String offset = "",sessionid="",speakerid="";
                // The loop stops at the first offset pair, so a sessionid or speakerid pair placed
                // after it is not read. For example, pairs sessionid=7 then offset=0 give session
                // 7 and offset 0, while offset=0 then sessionid=7 leave the session id empty and
                // the speaker id decides the clearing.
                for (ParcelableNameValuePair question : questions) {
                    if (question.getName().equalsIgnoreCase("sessionid")) {
                        sessionid = question.getValue();
                    }else if(question.getName().equalsIgnoreCase("speakerid")){
                        speakerid=question.getValue();
                    } if (question.getName().equalsIgnoreCase("offset")) {
                        offset = question.getValue();
                        break;
                    }
                }
                // Remove the stored questions of that particular session id (or else speaker id) when offset is 0 and the server answered with success
                if (offset.equalsIgnoreCase("0") && jsonObject.optString("status").equalsIgnoreCase("200") && jsonObject.optString("error").equalsIgnoreCase("")) {
                    // The session id takes priority; rows are matched by speaker id only when no
                    // session id was sent. If neither was sent, the delete is called with an empty
                    // speaker id.
                    if(sessionid.length()>0){
                        try {
                            // Clearing happens only for offset 0, the first page, so later pages
                            // are added to what the first page stored. A failed delete is only
                            // logged, and saving continues.
                            DatabaseHelper.deleteRows("question", "question_sessionid", sessionid);
                        } catch (Exception e) {
                            AppConfig.Dev.logTagged("Ask a question remove session id ", e.getMessage());
                        }
                    }else{
                        try {
                            DatabaseHelper.deleteRows("question", "question_speakerid", speakerid);
                        } catch (Exception e) {
                            AppConfig.Dev.logTagged("Ask a question remove speaker id ", e.getMessage());
                        }
                    }
                }
                // The same success test is repeated here to choose the result: a failed reply
                // skips saving and returns the error text instead of the request.
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        // parse questions and save questions
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        // getJSONArray and getJSONObject throw when their key is missing, and a
                        // missing data object makes optJSONObject return null so this call throws.
                        // Each case ends the try: questions saved before the failure stay saved,
                        // registrants may be left unsaved, and records keeps whatever it held
                        // before.
                        JSONArray jsonArray = optJSONObject.getJSONArray("question");
                        records = saveQuestions(jsonArray);

                        // save registrants
                        JSONObject jregistrant = optJSONObject.getJSONObject("registrant");
                        // Registrants are saved after the questions, so a reply without a
                        // registrant object still returns the question records that were saved.
                        saveRegistrants(jregistrant);
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing getQuestion api  data " + e.getMessage());
                    }
                    // The records are returned on the request object itself, so the caller gets
                    // back both the pairs it sent and the rows that came in.
                    param.setExtra(records);
                    return param;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code  get question api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }


    // Load all questions stored
    private Object loadAllQuestions(QuestionRequestObject param) {
        List<ContentRecord> records = new ArrayList<>();
        Cursor cursor = null;
        // The request's text is run as the complete SQL statement with no bind arguments, so the
        // caller decides the table, the filter and the order of the rows.
        cursor = DatabaseHelper.getDatabase().rawQuery(param.getText(), null);
        if (cursor != null) {
            // On a fresh cursor, moveToNext moves to the first row, and the do-while then collects
            // every row. An empty result gives an empty list, never null.
            if (cursor.moveToNext()) {
                do {
                    records.add(new ContentRecord(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return records;
    }

    /**
     * Walks the cursor in the same way as loadAllQuestions, but first checks the question settings
     * of the event currently held by EventSession.
     */
    private Object loadSpeakerQuestions(QuestionRequestObject param) {
        List<ContentRecord> records = new ArrayList<>();
        // Reads the first questionsettings row whose eventid is the current event id.
        ContentRecord questionsettings=  DatabaseHelper.queryFirstWhere("questionsettings","eventid", EventSession.getInstance().getEventId());
        // A value of 1 returns an empty list without running the caller's query at all. A missing
        // setting defaults to 0, so the questions load.
        if(questionsettings.getTextOrDefault("disableaskaquestionforspeakers", "0").equals("1")){
            //don't show any questions
            return records;
        }
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(param.getText(), null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                do {
                    records.add(new ContentRecord(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return records;
    }

    // Save questions
    private List<ContentRecord> saveQuestions(JSONArray array) {
        // A null array counts as empty, so nothing is saved and an empty list is returned.
        int size = 0;
        if (array != null) {
            size = array.length();
        }
        List<ContentRecord> records = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            try {
                // A non-object element makes getJSONObject throw; the catch then skips only that
                // element, and the loop continues with the next index.
                JSONObject questionObj = (JSONObject) array.getJSONObject(i);
                // Each field is written twice, under the same column name: into values for the
                // question table and into the returned record. Most fields keep the server's key,
                // but question_questionid and question_eventid are stored as id and eventid.
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                values.put("id", questionObj.optString("question_questionid"));
                record.values.put("id", questionObj.optString("question_questionid"));

                values.put("eventid", questionObj.optString("question_eventid"));
                record.values.put("eventid", questionObj.optString("question_eventid"));

                values.put("question_registrantid", questionObj.optString("question_registrantid"));
                record.values.put("question_registrantid", questionObj.optString("question_registrantid"));

                values.put("question_askedbyname", questionObj.optString("question_askedbyname"));
                record.values.put("question_askedbyname", questionObj.optString("question_askedbyname"));

                values.put("question_askedbycompany", questionObj.optString("question_askedbycompany"));
                record.values.put("question_askedbycompany", questionObj.optString("question_askedbycompany"));

                values.put("question_description", questionObj.optString("question_description"));
                record.values.put("question_description", questionObj.optString("question_description"));

                values.put("question_answer", questionObj.optString("question_answer"));
                record.values.put("question_answer", questionObj.optString("question_answer"));

                values.put("question_answeredtimestamp", questionObj.optString("question_answeredtimestamp"));
                record.values.put("question_answeredtimestamp", questionObj.optString("question_answeredtimestamp"));

                values.put("question_questionstatus", questionObj.optString("question_questionstatus"));
                record.values.put("question_questionstatus", questionObj.optString("question_questionstatus"));

                values.put("question_sessionid", questionObj.optString("question_sessionid"));
                record.values.put("question_sessionid", questionObj.optString("question_sessionid"));

                values.put("question_speakerid", questionObj.optString("question_speakerid"));
                record.values.put("question_speakerid", questionObj.optString("question_speakerid"));

                values.put("question_sortorder", questionObj.optString("question_sortorder"));
                record.values.put("question_sortorder", questionObj.optString("question_sortorder"));

                values.put("question_anonymous", questionObj.optString("question_anonymous"));
                record.values.put("question_anonymous", questionObj.optString("question_anonymous"));

                values.put("question_showonexternalscreen", questionObj.optString("question_showonexternalscreen"));
                record.values.put("question_showonexternalscreen", questionObj.optString("question_showonexternalscreen"));

                values.put("question_isanswered", questionObj.optString("question_isanswered"));
                record.values.put("question_isanswered", questionObj.optString("question_isanswered"));

                values.put("question_timestampcreated", questionObj.optString("question_timestampcreated"));
                record.values.put("question_timestampcreated", questionObj.optString("question_timestampcreated"));

                values.put("question_isdeleted", questionObj.optString("question_isdeleted"));
                record.values.put("question_isdeleted", questionObj.optString("question_isdeleted"));

                // registrant_id, like_count, dislike_count and like_dislike keep their server keys
                // as column names, and absent keys become empty strings. The like handlers below
                // later overwrite these same columns.
                values.put("registrant_id", questionObj.optString("registrant_id"));
                record.values.put("registrant_id", questionObj.optString("registrant_id"));

                values.put("like_count", questionObj.optString("like_count"));
                record.values.put("like_count", questionObj.optString("like_count"));

                values.put("dislike_count", questionObj.optString("dislike_count"));
                record.values.put("dislike_count", questionObj.optString("dislike_count"));

                values.put("like_dislike", questionObj.optString("like_dislike"));
                record.values.put("like_dislike", questionObj.optString("like_dislike"));

                // The record is added before the database write, so it is returned even when that
                // write fails and is only logged.
                records.add(record);


                // Upserts by question id, as saveRegistrants does. Saving the same page twice
                // therefore updates the rows found by the lookup instead of inserting them again.
                boolean exists = DatabaseHelper.queryFirstWhere("question", "id", questionObj.optString("question_questionid")).hasValue("id");
                if (exists) {
                    DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionObj.optString("question_questionid")});
                } else {
                    DatabaseHelper.insert("question", values);
                }
            } catch (Exception e) {
                AppConfig.Dev.logTagged("Ask a question", "Error while updating or inserting question table " + e.getMessage());
            }
        }
        return records;
    }

    // Show on external screen
    private Object showOnExternalScreen(QuestionRequestObject param) {
        // The reply's data supplies only the question id; the flag stored locally is a fixed 1,
        // not a value sent by the server.
        InputStream stream = WebApi.postStream("question/showonexternalscreen", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                // Stays empty when data is missing, and the update below is then called with that
                // empty id.
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            record.values.put("id", questionId);
                            record.values.put("question_showonexternalscreen", "1");
                            values.put("question_showonexternalscreen", "1");
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing response Send to screen " + e.getMessage());
                    }
                    try {
                        // Unlike pullFromSpeaker, this update has no check for empty values.
                        // Without data it is called with no values and an empty id, and any
                        // exception it raises is only logged.
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question  Send to screen status " + e.getMessage());
                    }
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code Send to screen api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Remove from external screen
    private Object removeFromExternalScreen(QuestionRequestObject param) {
        // Posts to the removal endpoint and follows the same steps as showOnExternalScreen, but
        // stores a fixed 0 in question_showonexternalscreen in both the row and the record.
        InputStream stream = WebApi.postStream("question/removedfromexternalscreen", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            record.values.put("id", questionId);
                            record.values.put("question_showonexternalscreen", "0");
                            values.put("question_showonexternalscreen", "0");
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing response remove from  screen " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question  remove from  screen status " + e.getMessage());
                    }
                    // Returned even when data was missing; the record then has no values, so the
                    // caller can't tell which question the reply was for.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code remove question from screen api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Send to speaker
    private Object sendToSpeaker(QuestionRequestObject param) {
        // Stores whatever questionstatus the server returns rather than a fixed value, so the
        // local status follows the server's status for this question.
        InputStream stream = WebApi.postStream("question/sendtospeaker", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String questionstatus = optJSONObject.optString("questionstatus");
                            record.values.put("id", questionId);
                            record.values.put("question_questionstatus", questionstatus);
                            values.put("question_questionstatus", questionstatus);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing response Send to speaker " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question Send to speaker status " + e.getMessage());
                    }
                    // The record holds only id and question_questionstatus; the row's other
                    // columns are not reloaded.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code send to speaker api status: " + status + " error: " + error);
                    return error;
                }
            }
        }
        return null;
    }


    // Deny question
    private Object denyQuestion(QuestionRequestObject param) {
        // Posts to the deny endpoint with the same status-only update as sendToSpeaker: the
        // returned questionstatus is written to the row and echoed in the record.
        InputStream stream = WebApi.postStream("question/deny", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                ContentValues values = new ContentValues();
                ContentRecord record = new ContentRecord();
                String questionId = "";
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String questionstatus = optJSONObject.optString("questionstatus");
                            record.values.put("id", questionId);
                            record.values.put("question_questionstatus", questionstatus);
                            values.put("question_questionstatus", questionstatus);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing Question deny status " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question deny status " + e.getMessage());
                    }
                    // A record with no values here means data was absent, not that the denial
                    // failed, because the server check above already passed.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code question deny api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }


    // Approve question
    private Object approveQuestion(QuestionRequestObject param) {
        // Approval uses the same status-only update: only question_questionstatus changes locally,
        // and every other column of the row is left as it was.
        InputStream stream = WebApi.postStream("question/approve", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String questionstatus = optJSONObject.optString("questionstatus");
                            record.values.put("id", questionId);
                            record.values.put("question_questionstatus", questionstatus);
                            values.put("question_questionstatus", questionstatus);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing Question Approved status " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question Approved status " + e.getMessage());
                    }
                    // Here, as in the other actions, the ContentRecord result means the server
                    // accepted the change; a failed local update shows only in the log.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code question approved api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Delete question
    private Object deleteQuestion(QuestionRequestObject param) {
        // Unlike the other actions, a successful reply removes the row from the local table
        // instead of updating it.
        InputStream stream = WebApi.postStream("question/delete", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        // getJSONObject throws when data is missing, unlike the optJSONObject
                        // calls elsewhere. The catch logs it, questionId stays empty, and the null
                        // check below never sees null.
                        JSONObject optJSONObject = jsonObject.getJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            record.values.put("id", questionId);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing  response question delete " + e.getMessage());
                    }
                    try {
                        // Deletes by the id column. When data was missing, this is called with an
                        // empty id.
                        DatabaseHelper.deleteRows("question", "id", questionId);
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question  delete " + e.getMessage());
                    }
                    // The record carries only the id of the removed question.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code delete question api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Mark question as answered
    private Object markAnswered(QuestionRequestObject param) {
        // The answered flag comes from the server's isanswered field and is stored in
        // question_isanswered, not set to a fixed value.
        InputStream stream = WebApi.postStream("question/markanswered", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String isAnswered = optJSONObject.optString("isanswered");
                            record.values.put("id", questionId);
                            record.values.put("question_isanswered", isAnswered);
                            values.put("question_isanswered", isAnswered);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing Question Mark Answered " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question MARK ANSWERED " + e.getMessage());
                    }
                    // The record holds id and question_isanswered only; answer text and time are
                    // not changed by this action.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code question mark answered api status:" + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Mark question as unanswered
    private Object markUnanswered(QuestionRequestObject param) {
        // Posts to the unanswered endpoint and follows the same steps as markAnswered, again
        // storing the server's isanswered value.
        InputStream stream = WebApi.postStream("question/markunanswered", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String isAnswered = optJSONObject.optString("isanswered");
                            record.values.put("id", questionId);
                            record.values.put("question_isanswered", isAnswered);
                            values.put("question_isanswered", isAnswered);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing Question UnAnswered url " + e.getMessage());
                    }
                    try {
                        // As in pullFromSpeaker, the update is skipped when data gave no fields,
                        // so no update runs with an empty id.
                        if (values.keySet() != null && values.keySet().size() > 0) {
                            DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question MARK UnAnswered " + e.getMessage());
                    }
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code  question unAnswer api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Remove like
    private Object removeLike(QuestionRequestObject param) {
        // The server returns the new like and dislike totals, and these replace the stored counts;
        // nothing is counted locally.
        InputStream stream = WebApi.postStream("question/removelike", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String registrant = optJSONObject.optString("registrant");
                            String likecount = optJSONObject.optString("likecount");
                            String dislikecount = optJSONObject.optString("dislikecount");
                            record.values.put("id", questionId);
                            record.values.put("like_count", likecount);
                            record.values.put("dislike_count", dislikecount);
                            // The like_dislike choice is cleared in two forms: null in the
                            // returned record and an empty string in the table.
                            record.values.put("like_dislike", null);
                            values.put("like_dislike", "");
                            values.put("like_count", likecount);
                            values.put("dislike_count", dislikecount);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing Question REMOVE LIKE " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question REMOVE LIKE " + e.getMessage());
                    }
                    // Returns the record even if the table write failed, so the on-screen counts
                    // can differ from the stored ones until the next fetch.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code remove like api status:" + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Add like
    private Object addLike(QuestionRequestObject param) {
        // Sets like_dislike to like in both the record and the row, and stores the server's totals
        // as given. For example, a reply with likecount 5 and dislikecount 2 stores 5 and 2.
        InputStream stream = WebApi.postStream("question/addlike", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String registrant = optJSONObject.optString("registrant");
                            String likecount = optJSONObject.optString("likecount");
                            String dislikecount = optJSONObject.optString("dislikecount");
                            record.values.put("id", questionId);
                            record.values.put("like_count", likecount);
                            record.values.put("dislike_count", dislikecount);
                            record.values.put("like_dislike", "like");
                            values.put("like_dislike", "like");
                            values.put("like_count", likecount);
                            values.put("dislike_count", dislikecount);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing Question ADD LIKE " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question ADD LIKE " + e.getMessage());
                    }
                    // The record carries id, both counts and the like choice, which are the same
                    // four columns the update wrote.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code question add like api status:" + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Add dislike
    private Object addDislike(QuestionRequestObject param) {
        // Posts to the dislike endpoint and follows the same steps as addLike, but stores dislike.
        // Since both totals come from the server, any change the server made to the like count is
        // stored as well.
        InputStream stream = WebApi.postStream("question/adddislike", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String registrant = optJSONObject.optString("registrant");
                            String likecount = optJSONObject.optString("likecount");
                            String dislikecount = optJSONObject.optString("dislikecount");
                            record.values.put("id", questionId);
                            record.values.put("like_count", likecount);
                            record.values.put("dislike_count", dislikecount);
                            record.values.put("like_dislike", "dislike");
                            values.put("like_dislike", "dislike");
                            values.put("like_count", likecount);
                            values.put("dislike_count", dislikecount);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing Question ADD DISLIKE " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question ADD DISLIKE " + e.getMessage());
                    }
                    // As with likes, a reply without data returns an empty record and attempts an
                    // update with an empty id and no values.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code question dislike api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Remove dislike
    private Object removeDislike(QuestionRequestObject param) {
        // Posts to the dislike-removal endpoint and clears the choice in the same way as
        // removeLike, storing the server's totals. A removal of either kind therefore leaves the
        // row in the same shape.
        InputStream stream = WebApi.postStream("question/removedislike", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            String registrant = optJSONObject.optString("registrant");
                            String likecount = optJSONObject.optString("likecount");
                            String dislikecount = optJSONObject.optString("dislikecount");
                            record.values.put("id", questionId);
                            record.values.put("like_count", likecount);
                            record.values.put("dislike_count", dislikecount);
                            record.values.put("like_dislike", null);
                            values.put("like_dislike", "");
                            values.put("like_count", likecount);
                            values.put("dislike_count", dislikecount);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing Question REMOVE DISLIKE " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db Question REMOVE DISLIKE " + e.getMessage());
                    }
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code question remove dislike api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

    // Send answer
    private Object sendAnswer(QuestionRequestObject param) {
        // Updates three answer columns in one call: the answer text, the answered flag and the
        // answer time.
        InputStream stream = WebApi.postStream("question/answer", new ArrayList<>(param.getQuestions()), context, param.isEnabled());
        if (stream != null) {
            JSONObject jsonObject = parseJsonResponse(stream);
            if (jsonObject != null) {
                String status = jsonObject.optString("status");
                String error = jsonObject.optString("error");
                String questionId = "";
                ContentRecord record = new ContentRecord();
                ContentValues values = new ContentValues();
                if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                    try {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            questionId = optJSONObject.optString("questionid");
                            // isanswered is read from data, but answer and answeredtimestamp are
                            // read from the top level of the reply, not from data; a missing one
                            // is stored as an empty string.
                            String isAnswered = optJSONObject.optString("isanswered");
                            String answer = jsonObject.optString("answer");
                            String answeredtimestamp = jsonObject.optString("answeredtimestamp");
                            record.values.put("id", questionId);
                            record.values.put("question_answer", answer);
                            record.values.put("question_isanswered", isAnswered);
                            record.values.put("question_answeredtimestamp", answeredtimestamp);
                            values.put("question_answer", answer);
                            values.put("question_isanswered", isAnswered);
                            values.put("question_answeredtimestamp", answeredtimestamp);
                        }
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while parsing send answer response " + e.getMessage());
                    }
                    try {
                        DatabaseHelper.updateWithArgs("question", values, "id=?", new String[]{questionId});
                    } catch (Exception e) {
                        AppConfig.Dev.logTagged("Ask a question", "Error while updating db send answer response " + e.getMessage());
                    }
                    // The returned record mirrors the three stored answer columns plus the id, so
                    // the caller can refresh one question without querying the table again.
                    return record;
                } else {
                    AppConfig.Dev.logTagged("Ask a question", "Error code send answer of question api status: " + status + "error: " + error);
                    return error;
                }
            }
        }
        return null;
    }

}
