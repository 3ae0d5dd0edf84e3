/*
 * Handles a JSON reply by saving a push-token record for one event and then reloading that event's
 * chat channels. The saved record holds the event id, the reply's "id", the token and an "enabled"
 * flag.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.modules.chat.ChatController;

import org.json.JSONException;
import org.json.JSONObject;

final class ChannelSubscribeCallback extends SyncTaskBase.RequestCallback {
    final String eventId;
    final String token;
    final Context context;

    ChannelSubscribeCallback(String eventId, String token, Context context) {
        this.eventId = eventId;
        this.token = token;
        this.context = context;
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
    }

    @Override
    protected void onJsonObject(JSONObject jsonobj) throws JSONException {
        super.onJsonObject(jsonobj);

        ContentValues values = new ContentValues();
        values.put("eventid", eventId);
        // getString throws JSONException when "id" is missing, so the token is not saved and
        // channels are not reloaded.
        values.put("id", jsonobj.getString("id"));
        values.put("token", token);

        // The stored flag inverts the server's: isdisabled "1" gives enabled "0". A missing key or
        // any other value, such as "0", gives enabled "1".
        String isdisabled = "1";
        if (jsonobj.has("isdisabled")) {
            String isdis = jsonobj.getString("isdisabled");
            if (isdis != null && isdis.equals("1"))
                isdisabled = "0";
        }

        values.put("enabled", isdisabled);

        PushUtil.savePushToken(eventId, values);

        // Channels are reloaded only after the token record has been saved.
        new ChatController().loadChannels(context, eventId, null);
    }
}
