/*
 * Runs the app sync on the caller's thread. It posts to getApp and parses the response, then, if
 * an event was selected, posts to getEvent and parses that too. The request list is built once and
 * extended for the event call. Unlike the caching variant, it does not store the event id
 * afterwards.
 */
package com.melvovio.app;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.LoginSyncParser;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * {@link Runnable} that syncs the app and, when an event is selected, the
 * event with the server, without storing the event id afterwards.
 */
class AppSyncTaskNoCache implements Runnable {

    final TCActivity activity;

    AppSyncTaskNoCache(TCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Get initial data
        String eventId = EventSession.getInstance().getEventId();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("appid", AppConfig.appId));
        nameValuePairs.add(new BasicNameValuePair("bundleid", activity.getPackageName()));
        nameValuePairs.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(activity,
                eventId)));
        // The reference is kept so that indexOf can find this entry later; BasicNameValuePair
        // equality compares name and value.
        BasicNameValuePair timestampParam = new BasicNameValuePair("timestamp",
                DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId).getText("timestamp"));
        nameValuePairs.add(timestampParam);
        nameValuePairs.addAll(ModuleFlags.UserSession.getUserParams(activity));

        String packageName = activity.getPackageName();
        // Package names containing ".demoapp" also send status=pre-event.
        if (packageName != null && packageName.contains(".demoapp")) {
            nameValuePairs.add(new BasicNameValuePair("status", "pre-event"));
        }

        LoginSyncParser parser = new LoginSyncParser(activity);
        java.io.InputStream jsonString = WebApi.postStream("getApp", nameValuePairs, activity, true);
        parser.parseResponse(jsonString, true);

        // Get initial event data
        if (eventId != null) {
            nameValuePairs.add(new BasicNameValuePair("eventid", eventId));
            nameValuePairs.add(new BasicNameValuePair("os", "Android"));
            // Replacing the entry in place keeps its position and takes up the app timestamp that
            // the getApp parse may have just stored.
            int idx = nameValuePairs.indexOf(timestampParam);
            nameValuePairs.set(idx, new BasicNameValuePair("timestamp",
                    DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId).getText("timestamp")));
            // The getEvent request then carries two timestamp entries, the app's first and then
            // the event's.
            nameValuePairs.add(new BasicNameValuePair("timestamp",
                    DatabaseHelper.queryFirstWhere("events", "id", eventId).getText("timestamp")));
            nameValuePairs.add(new BasicNameValuePair("os", "Android"));

            java.io.InputStream json = WebApi.postStream("getEvent", nameValuePairs, activity, true);
            // The false flag differs from the true passed to parseResponse above.
            parser.parseEventResponse(json, eventId, false);
        }
    }
}
