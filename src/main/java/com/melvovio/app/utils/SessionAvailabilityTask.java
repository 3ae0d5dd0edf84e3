/*
 * Fetches the event's session availability and copies each entry's isfull value onto the matching
 * sessions row. It then always wakes the handler with an empty message 0, even when the request or
 * the parsing fails.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.os.Handler;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class SessionAvailabilityTask implements Runnable {

    final PersonalProgram2 registrar;
    final Handler handler;

    SessionAvailabilityTask(PersonalProgram2 registrar, Handler handler) {
        this.registrar = registrar;
        this.handler = handler;
    }

    @Override
    public void run() {
        List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
        nvps2.add(new BasicNameValuePair("appid", AppConfig.appId));
        nvps2.add(new BasicNameValuePair("eventid", registrar.eventId));

        String result2 = WebApi.requestByType("myprogram/sessionAvailability", nvps2, registrar.context);

        try {
            JSONObject resultJson2 = new JSONObject(result2);
            // Only a status 200 response with data updates rows and logs the removepersprog
            // action. An exception stops at the failing item, and earlier updates are kept.
            if (resultJson2.has("status") && resultJson2.getInt("status") == 200 && resultJson2.has("data")) {

                JSONArray jArray = resultJson2.getJSONArray("data");
                for (int j = 0; j < jArray.length(); j++) {
                    JSONObject item = jArray.getJSONObject(j);
                    ContentValues cv = new ContentValues();
                    cv.put("isfull", item.getString("isfull"));
                    DatabaseHelper.updateWhere("sessions", cv, "id = \"" + item.getString("id") + "\"");
                }

                AnalyticsTracker.INSTANCE.trackAction("removepersprog", "persprog", registrar.id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent outside the try, so the handler hears back on every path.
        handler.sendEmptyMessage(0);
    }
}
