package com.melvovio.app;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppSignatures;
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
 * event with the server:
 *
 * <ol>
 *   <li>Snapshot the active {@link EventSession} id.</li>
 *   <li>Build the base parameter list (appid / bundleid / lang /
 *       {@code timestamp} / user-session params / demo status).</li>
 *   <li>POST to {@code getApp}, parse via {@link LoginSyncParser}.</li>
 *   <li>If an event id is set, extend the param list with
 *       {@code eventid} / {@code os} / re-fetched timestamps and POST
 *       to {@code getEvent}, parse via
 *       {@link LoginSyncParser#parseEventResponse}.</li>
 *   <li>Store the event id via {@link DeviceIds#setCurrentEventId}.</li>
 * </ol>
 */
class AppSyncTask implements Runnable {

    final TCActivity activity;

    AppSyncTask(TCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Read once before any network call so both requests and the stored id use the same event
        // even if the session changes during the sync.
        String eventId = EventSession.getInstance().getEventId();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("appid", AppConfig.appId));
        nameValuePairs.add(new BasicNameValuePair("bundleid", activity.getPackageName()));
        nameValuePairs.add(new BasicNameValuePair("lang",
                DeviceIds.getLanguage(activity, eventId)));
        // Kept as an object so the same entry can be found again by indexOf and replaced after the
        // app sync.
        BasicNameValuePair timestampParam = new BasicNameValuePair("timestamp",
                DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId).getText("timestamp"));
        nameValuePairs.add(timestampParam);
        nameValuePairs.addAll(ModuleFlags.UserSession.getUserParams(activity));

        String packageName = activity.getPackageName();
        // Demo builds are detected by package name and marked as pre-event.
        if (packageName != null && packageName.contains(".demoapp")) {
            nameValuePairs.add(new BasicNameValuePair("status", "pre-event"));
        }

        LoginSyncParser parser = new LoginSyncParser(activity);
        // Runs on the calling thread; this Runnable is expected to run off the UI thread.
        java.io.InputStream jsonString = WebApi.postStream("getApp", nameValuePairs, activity, true);
        parser.parseResponse(jsonString, true);

        // After the app sync, if an event was selected before the sync,
        // follow up with a {@code getEvent} call for the event id read before
        // the sync, using the updated timestamps.
        if (eventId != null) {
            // Sends the id captured at the start, not the current session value.
            nameValuePairs.add(new BasicNameValuePair("eventid", eventId));
            nameValuePairs.add(new BasicNameValuePair("os", "Android"));
            // Replace the earlier timestampParam with a freshly-queried one.
            int idx = nameValuePairs.indexOf(timestampParam);
            // The app timestamp may have changed during parseResponse, so it is read from the
            // database again.
            nameValuePairs.set(idx, new BasicNameValuePair("timestamp",
                    DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId).getText("timestamp")));
            // The event timestamp is appended as a second timestamp entry after the app one.
            nameValuePairs.add(new BasicNameValuePair("timestamp",
                    DatabaseHelper.queryFirstWhere("events", "id", eventId).getText("timestamp")));
            nameValuePairs.add(new BasicNameValuePair("os", "Android"));

            java.io.InputStream json = WebApi.postStream("getEvent", nameValuePairs, activity, true);
            parser.parseEventResponse(json, eventId, false);
        }
        // Runs whether or not the event request was made, so a null id is stored when no event was
        // selected.
        DeviceIds.setCurrentEventId(
                activity.getApplicationContext(), eventId);
    }
}
