/*
 * Turns one "checkins" row into form parameters, posts them to checkin/scan through WebApi and
 * parses the JSON reply into a Bundle. It then updates the local row according to the status.
 * CheckinCounts.scan calls it for a live scan, and CheckinSyncHelper.synchronize calls it for each
 * pending row. A null result leaves the row untouched, still with synced "0".
 */
package com.melvovio.app.modules.checkin.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.WebApi;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads one stored check-in or check-out ("checkins" row) to the server.
 */
public class CheckinSubmitter {

    public static final String METHOD = "checkin/scan";

    /**
     * Sends the row and returns the reply as "status" ("200" or "400"), "alreadycheckedin" and
     * "error", or null when the server could not be reached (the row then stays unsynced). An
     * accepted row is marked synced; a refused one is removed, so it is neither counted nor
     * uploaded again. Runs on the calling thread.
     */
    public Bundle submit(Context context, String checkinId, ContentRecord checkin) {
        // Nothing is sent for a row without a scancode or while there is no connection.
        if (checkin == null || !checkin.hasValue("scancode") || !NetworkUtils.isConnected(context)) {
            return null;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", checkinId));
        params.add(new BasicNameValuePair("eventid", checkin.getText("eventid")));
        params.add(new BasicNameValuePair("parenttype", checkin.getText("parenttype")));
        params.add(new BasicNameValuePair("parentid", checkin.getText("parentid")));
        params.add(new BasicNameValuePair("scancode", checkin.getText("scancode")));
        // A code that matched no registrant is sent with an empty registrantid.
        params.add(new BasicNameValuePair("registrantid", checkin.getTextOrDefault("registrantid", "")));
        params.add(new BasicNameValuePair("action", checkin.getText("action")));
        params.add(new BasicNameValuePair("timestamp", checkin.getText("timestamp")));

        String response = WebApi.requestByType(METHOD, params, context);
        if (StringUtils.isBlank(response)) {
            return null;
        }

        Bundle result = new Bundle();
        try {
            JSONObject json = new JSONObject(response);
            // "status" wins over "httpstatus". With neither, the status is empty, the row is left
            // as it is, and a Bundle is still returned.
            String status = json.has("status") ? json.getString("status") : json.optString("httpstatus", "");
            result.putString("status", status);
            JSONObject data = json.optJSONObject("data");
            boolean already = false;
            if (data != null) {
                // Both "1" and "true" in any case count. For example "TRUE" gives true and "yes"
                // gives false.
                String value = data.optString("alreadycheckedin", "0");
                already = "1".equals(value) || "true".equalsIgnoreCase(value);
            }
            result.putBoolean("alreadycheckedin", already);
            if (json.has("error")) {
                result.putString("error", json.optString("error"));
            }

            if ("200".equals(status)) {
                ContentValues values = new ContentValues();
                values.put("synced", "1");
                // The server's registrantid replaces the local one, so a code stored without a
                // known registrant gets linked to one.
                if (data != null && !StringUtils.isBlank(data.optString("registrantid", ""))) {
                    values.put("registrantid", data.optString("registrantid"));
                }
                DatabaseHelper.updateWithArgs("checkins", values, "id = ?", new String[]{checkinId});
            } else if ("400".equals(status)) {
                DatabaseHelper.delete("checkins", "id = ?", new String[]{checkinId});
            }
        } catch (Exception e) {
            // A reply that is not valid JSON is treated like an unreachable server: the row stays
            // pending.
            return null;
        }
        return result;
    }
}
