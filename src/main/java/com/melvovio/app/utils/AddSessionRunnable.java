/*
 * Makes a blocking programme call on whichever thread runs it. It builds form fields for the app
 * id, the signed-in user id, a personal hash, the event id and the object pair, and posts them
 * through WebApi.requestByType under the given method, which is myprogram/add by default.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.ModuleFlags.UserSession;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds an entry to the user's personal programme on the server ("myprogram/add"), with the same
 * fields and hash as RegisterSessionTask. PersonalProgram2 passes the entry's type ("session") as
 * sessionId and the entry's id as sessionObject.
 */
class AddSessionRunnable implements Runnable {
    final Context context;
    final String object;
    final String objectId;
    final String eventId;
    final String method;

    /**
     * sessionId becomes the object field and sessionObject becomes the objectid field.
     */
    AddSessionRunnable(Context context, String sessionId, String sessionObject, String eventId) {
        this(context, sessionId, sessionObject, eventId, "myprogram/add");
    }

    AddSessionRunnable(Context context, String object, String objectId, String eventId, String method) {
        this.context = context;
        this.object = object;
        this.objectId = objectId;
        this.eventId = eventId;
        this.method = method;
    }

    @Override
    public void run() {
        String userId = UserSession.getUserId(context);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("appid", AppConfig.appId));
        nvps.add(new BasicNameValuePair("userid", userId));
        nvps.add(new BasicNameValuePair("externaluserid", ""));
        // The hash covers a fixed prefix, the app token, the user id, the object and the object
        // id, joined in that order; changing any of these values or their order changes the hash.
        nvps.add(new BasicNameValuePair("personalhash", DensityUtils.hash("tcadm" + PersonalProgram.getAppToken() + userId + object + objectId)));
        nvps.add(new BasicNameValuePair("eventid", eventId));
        nvps.add(new BasicNameValuePair("object", object));
        nvps.add(new BasicNameValuePair("objectid", objectId));
        // The answer is not read, so run reports neither success nor failure.
        WebApi.requestByType(method, nvps, context);
    }
}
