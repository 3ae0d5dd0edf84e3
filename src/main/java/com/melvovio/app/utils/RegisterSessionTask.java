/*
 * Background job that adds the registrar's object to the user's programme on the server and
 * mirrors a success in the local persprog table. It then refreshes the full flag of every session
 * of the event and reports back. A failure goes to handler as a message carrying the registrar's
 * label as its error text. A success schedules a notification and sends registerHandler an empty
 * message 0.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class RegisterSessionTask implements Runnable {

    final PersonalProgram2 registrar;
    final Handler handler;
    final ProgressDialog dialog;
    final Handler registerHandler;

    RegisterSessionTask(PersonalProgram2 registrar, Handler handler, ProgressDialog dialog, Handler registerHandler) {
        this.registrar = registrar;
        this.handler = handler;
        this.dialog = dialog;
        this.registerHandler = registerHandler;
    }

    @Override
    public void run() {

        String key = PersonalProgram.getAppToken();
        // The signature hashes the fixed prefix, app token, user id, type and id joined together.
        // It follows the session-list scheme with two extra parts.
        String hashCode = DensityUtils.hash("tcadm" + key + UserSession.getUserId(registrar.context) + registrar.type + registrar.id);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("appid", AppConfig.appId));
        nvps.add(new BasicNameValuePair("userid", UserSession.getUserId(registrar.context)));
        nvps.add(new BasicNameValuePair("externaluserid", ""));
        nvps.add(new BasicNameValuePair("personalhash", hashCode));
        nvps.add(new BasicNameValuePair("eventid", registrar.eventId));
        nvps.add(new BasicNameValuePair("object", "session"));
        nvps.add(new BasicNameValuePair("objectid", registrar.id));


        boolean valid = false;
        String result = WebApi.requestByType("myprogram/add", nvps, registrar.context);

        // Success is accepted in three shapes, checked in turn: the literal true, any integer such
        // as 42 or even 0, or a JSON object with status 200. Later checks only set valid and never
        // clear it.
        valid = result.equals("true");


        try {
            Integer.parseInt(result);
            valid = true;

        } catch (Exception e) {
        }

        try {
            JSONObject errorStatusJson = new JSONObject(result);
            if (errorStatusJson.has("status") && errorStatusJson.getInt("status") != 200) {
                // A non-200 JSON status replaces label with the server's error text. Otherwise
                // label keeps whatever it already held, and that becomes the error message below.
                registrar.label = errorStatusJson.getString("error");
            }

            if (errorStatusJson.has("status") && errorStatusJson.getInt("status") == 200) {
                valid = true;
            }


        } catch (Exception e) {
        }

        if (valid) {

            String attendeeId = UserSession.getAttendeeId(registrar.context);
            ContentValues values = new ContentValues();
            // The column name is built from the type, so type session writes sessionid. A missing
            // attendee id is stored as the text null.
            values.put(registrar.type.toString() + "id", registrar.id);
            values.put("eventid", registrar.eventId);
            values.put("attendeeid", attendeeId == null ? "null" : attendeeId);
            DatabaseHelper.insert("persprog", values);
        }


        // availability is fetched for all sessions of the event, not only the user's
        List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
        nvps2.add(new BasicNameValuePair("appid", AppConfig.appId));
        nvps2.add(new BasicNameValuePair("eventid", registrar.eventId));
        String result2 = WebApi.requestByType("myprogram/sessionAvailability", nvps2, registrar.context);
        try {
            JSONObject resultJson2 = new JSONObject(result2);
            if (resultJson2.has("status") && resultJson2.getInt("status") == 200 && resultJson2.has("data")) {

                JSONArray jArray = resultJson2.getJSONArray("data");
                for (int j = 0; j < jArray.length(); j++) {
                    JSONObject item = jArray.getJSONObject(j);
                    ContentValues cv = new ContentValues();
                    cv.put("isfull", item.getString("isfull"));
                    DatabaseHelper.updateWhere("sessions", cv, "id = \"" + item.getString("id") + "\"");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress dialog is dismissed here only on failure.
        if (!valid) {

            final Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("registrationErrorMessage", registrar.label);
            message.setData(bundle);
            handler.sendMessage(message);

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } else {

            registrar.scheduleNotification(registrar.context, registrar.id, registrar.eventId);
            registerHandler.sendEmptyMessage(0);
            AnalyticsTracker.INSTANCE.trackAction("addpersprog", "persprog", registrar.id);
        }
    }
}
