/*
 * Runs a startup sync for one app and, optionally, one event, then returns a numeric outcome to
 * the activity that started it. onCreate reads the launch extras, shows a splash image, builds the
 * shared request parameters and starts a DownloadTask. The task posts to getEvent when an event id
 * is given, or to getApp otherwise. In the getApp case it follows with a getEvent call when
 * exactly one event is stored and access checks pass. On success it downloads resources, saves the
 * session and starts follow-up sync; onPostExecute then finishes with 1112, or with 1113 plus an
 * error message.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.modules.user.UserModule;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LoginSyncParser;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PersonalProgram;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.WebApi;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ResourceDownloader;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EventSplashScreen extends TCActivity {

    /**
     * Launch extras read in onCreate. login and passwordHash are read again by
     * DownloadTask.storeCredentials after a successful sync, and appId feeds the splash image and
     * the appid parameter.
     */
    private String appId, eventId, login, passwordHash;
    private String splashImageUrl;

    /**
     * The activity result is always RESULT_OK. The real outcome travels in the EXTRA_RESULT extra,
     * so a caller must read the extra rather than the result code.
     */
    private void finishWithResult(int result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXTRA_RESULT", result);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Failure path. The result code is still RESULT_OK, so a caller tells failure apart only by
     * EXTRA_RESULT (1113 from DownloadTask), and it reads EXTRA_MESSAGE for the text.
     */
    private void finishWithError(int result, String message) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXTRA_RESULT", result);
        resultIntent.putExtra("EXTRA_MESSAGE", message);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Read the launch parameters from the intent
        if (getIntent() != null) {
            // Any of these stays null if the extra is absent; createIntent sets all four.
            appId = getIntent().getStringExtra("appID");
            eventId = getIntent().getStringExtra("eventId");
            login = getIntent().getStringExtra("login");
            passwordHash = getIntent().getStringExtra("passwordHash");
        }

        // Load the splash image (optional)
        splashImageUrl = ThemeColors.getImageString("splashscreeniPhone5", appId, eventId);
        // A blank URL falls back to bundled drawables chosen by device class and orientation.
        loadSplashImage((ImageView) findViewById(R.id.splash), splashImageUrl);

        // Build the request parameters for the initial sync
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("appid", appId));
        // Example: with manufacturer M, model X and release 13, this gives "android__M X__13".
        params.add(new BasicNameValuePair("devicetype", "android__" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "__" + android.os.Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(EventSplashScreen.this, null)));
        params.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(EventSplashScreen.this)));
        params.add(new BasicNameValuePair("bundleid", getPackageName()));
        params.add(new BasicNameValuePair("os", "Android"));
        // Session parameters derived from login and passwordHash come last. DownloadTask later
        // appends eventid, timestamp and os to this same list before its posts.
        params.addAll(UserSession.getParams(EventSplashScreen.this, login, passwordHash));

        // A non-blank login turns on loginMode. In that mode, activation and password-recovery
        // actions are reported as LoginText. ret is false either way; only the error message
        // chosen by getErrorMessage changes.
        boolean loginMode = (!StringUtils.isBlank(login));

        // Sync in the background and return the result when done
        new DownloadTask(params, loginMode,eventId).execute();
    }

    /**
     * With a blank URL, tablets get the landscape or portrait drawable for the current orientation
     * and phones get the single splash drawable. Any other URL is handed to ImageUtil.
     */
    private void loadSplashImage(ImageView imageView, String url) {
        if (StringUtils.isBlank(url)) {
            if(NetworkUtils.isTablet(getApplicationContext())){
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageView.setImageResource(R.drawable.splash_tablet_landscape);
                } else {
                    imageView.setImageResource(R.drawable.splash_tablet_portrait);
                }
            } else {
                imageView.setImageResource(R.drawable.splash);
            }
        } else {
            // Load the provided URL image into the ImageView
            ImageUtil.showImage(imageView, url);
        }
    }

    /**
     * Performs the sync off the main thread. doInBackground returns true only when the final
     * parsed action is Continue and any access check passes, and onPostExecute turns that into the
     * activity result. It appends to the shared params list and may replace eventId with the id of
     * the single stored event.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Same list instance that onCreate built, so every post from this task carries the launch
         * parameters plus whatever was appended before it.
         */
        List<NameValuePair> params;
        /**
         * Failure text for onPostExecute. It is preset to the incorrect-credentials message and
         * overwritten by each parse step or by canAccessEvent.
         */
        String errorMessage;
        /**
         * Starts as the launch extra. In the app-wide path it becomes the id of the only stored
         * event, and the final success block reads it for the resource download.
         */
        private String eventId;
        private boolean loginMode;

        public DownloadTask(List<NameValuePair> params, boolean loginMode,String eventId) {
            this.params = params;
            this.loginMode = loginMode;
            this.eventId = eventId;
        }
        /**
         * Decides from the notaccessibleevents table whether selectedEventId may be opened, and
         * sets errorMessage when it may not. A blank id is blocked as soon as the table has any
         * row. Otherwise a matching row that has both id and status blocks access; a missing row
         * allows it. Example: a row with status pre-event in a non-demo build gives the
         * unable-to-launch message, and any other status gives the permissions message.
         */
        private boolean canAccessEvent(String selectedEventId) {

            ContentRecord event = null;
            boolean eventFound = false;
            boolean eventIsPreEvent = false;
            boolean isDemoApp = false;
            // A package name containing .demoapp marks a demo build.
            if(getPackageName() != null && getPackageName().contains(".demoapp")) {
                isDemoApp = true;
            }
            // 1. General access validation
            if (StringUtils.isBlank(selectedEventId) &&
                    DatabaseHelper.count("notaccessibleevents") > 0) {
                // No event selected while some events are not accessible
                errorMessage = ThemeColors.getMessage("splashscreen_error_user_permissions");
                return false; // blocked
            }

            // 2. Specific event validation
            event = DatabaseHelper.queryFirstWhere("notaccessibleevents","id", selectedEventId);

            // A row lacking id or status does not count as found, so access is granted.
            if (event != null &&
                    event.hasValue("id") &&
                    event.hasValue("status")) {
                eventFound = true;
                eventIsPreEvent = event.getText("status").equals("pre-event");
            }

            if (eventFound) {
                // In demo builds a pre-event row still blocks, but with the permissions message
                // instead of the unable-to-launch one.
                if (eventIsPreEvent && !isDemoApp) {
                    errorMessage = ThemeColors.getMessage(
                            "splashscreen_error_unable_to_launch_event"
                    );
                } else {
                    errorMessage = ThemeColors.getMessage(
                            "splashscreen_error_user_permissions"
                    );
                }
                // Every found row blocks; status and build only choose the message.
                return false;
            }
            return true;
        }


        /**
         * Runs on the main thread with doInBackground's return value. 1112 means success; 1113
         * means failure and carries errorMessage.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Return the result based on the success of the operation
            if (success) {
                finishWithResult(1112);
            } else {
                finishWithError(1113, errorMessage);
            }
        }

        /**
         * Two paths. With an event id, it syncs that event directly. Without one, it syncs the
         * whole app, resets app state, and then checks the stored events: one event is
         * access-checked and synced, zero events are checked with a blank id, and more than one
         * event needs no further step. Any exception sets ret to false. Only when ret is true does
         * it download resources, save credentials and start follow-up services.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ret = false;
            // This default remains if an exception is thrown before any parse step replaces it.
            errorMessage = ThemeColors.getMessage("login_alert_message_incorrect_credentials");

            try {
                LoginSyncParser loginParser = new LoginSyncParser(EventSplashScreen.this);

                if (!StringUtils.isBlank(eventId)) {

                    // The getEvent request gets eventid, the stored timestamp of this event and os
                    // on top of the launch parameters.
                    params.add(new BasicNameValuePair("eventid", eventId));
                    ContentRecord event = DatabaseHelper.queryFirstWhere(
                            "events",
                            "id",
                            eventId
                    );
                    params.add(new BasicNameValuePair("timestamp", event.getText("timestamp")));
                    params.add(new BasicNameValuePair("os", "Android"));

                    // Read from the activity's own intent. createIntent never sets it, so it is
                    // false unless the caller adds it.
                    boolean deleteAllEventData = getIntent().getBooleanExtra("deleteAllEventData", false);

                    // The getEvent stream is parsed for this event; the parser returns the next
                    // action and receives the delete flag.
                    LoginSyncParser.Action action = loginParser.parseEventResponse(
                            WebApi.postStream("getEvent",params,EventSplashScreen.this,true), eventId, deleteAllEventData);
                    // Login mode reports activation and recovery outcomes as LoginText, which
                    // changes only the error message.
                    if(loginMode && (action == LoginSyncParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY ||
                            action == LoginSyncParser.Action.ACTIVATION ||
                            action == LoginSyncParser.Action.PASSWORD_RECOVERY)){
                        action = LoginSyncParser.Action.LoginText;
                    }
                    ret = action == LoginSyncParser.Action.Continue;
                    errorMessage = LoginSyncParser.getErrorMessage(action);
                    // Saves eventId as both the current and the default event for AppConfig.appId,
                    // whether or not the action was Continue.
                    ThemeColors.saveSetting(AppConfig.appId,eventId);
                    ThemeColors.saveDefault(AppConfig.appId, eventId);

                } else {
                    final String packageName = getPackageName();

                    // Demo builds add status pre-event to the getApp request.
                    if (packageName != null && packageName.contains(".demoapp")) {
                        params.add(new BasicNameValuePair("status","pre-event"));
                    }


                    // The action from the app-wide sync decides ret before any stored event is
                    // considered.
                    LoginSyncParser.Action action = loginParser.parseResponse(
                            WebApi.postStream("getApp", params, EventSplashScreen.this, true), true);
                    if(loginMode && (action == LoginSyncParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY ||
                            action == LoginSyncParser.Action.ACTIVATION ||
                            action == LoginSyncParser.Action.PASSWORD_RECOVERY)){
                        action = LoginSyncParser.Action.LoginText;
                    }
                    ret = action == LoginSyncParser.Action.Continue;
                    // Clears the saved current and default event for this app; only the
                    // single-event branch below saves new ones.
                    ThemeColors.clearSettings(AppConfig.appId);
                    ThemeColors.clearDefaults(AppConfig.appId);
                    errorMessage = LoginSyncParser.getErrorMessage(action);

                    DeviceIds.getLanguage(EventSplashScreen.this, null);
                    // State is reset and reinitialised after the app sync and before the events
                    // table is counted.
                    TCApplication.resetState();
                    TCApplication.initialize(EventSplashScreen.this.getBaseContext(), null);

                    if (ret) {
                        int eventCount = DatabaseHelper.count("events");
                        // Example: with exactly one stored event, its id replaces eventId and the
                        // event is synced. With two or more, nothing further happens here and ret
                        // stays true.
                        if (eventCount == 1) {
                            eventId = DatabaseHelper.queryOne("events").getText("id");

                            // A blocked event returns false at once and skips the download block.
                            // canAccessEvent has already set errorMessage.
                            boolean canAccess = canAccessEvent(eventId);
                            if(!canAccess) {
                                return canAccess;
                            }

                            // These are appended to the list already sent to getApp, so getEvent
                            // receives the app parameters plus eventid, os and timestamp.
                            params.add(new BasicNameValuePair("eventid", eventId));
                            params.add(new BasicNameValuePair("os", "Android"));

                            ContentRecord event = DatabaseHelper.queryFirstWhere(
                                    "events",
                                    "id",
                                    eventId
                            );
                            params.add(new BasicNameValuePair("timestamp", event.getText("timestamp")));


                            // This second call uses parseEventData, which takes no delete flag.
                            LoginSyncParser.Action actionEvent = loginParser.parseEventData(
                                    WebApi.postStream("getEvent",params,EventSplashScreen.this,true), eventId);
                            if(loginMode && (actionEvent == LoginSyncParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY ||
                                    actionEvent == LoginSyncParser.Action.ACTIVATION ||
                                    actionEvent == LoginSyncParser.Action.PASSWORD_RECOVERY)){
                                actionEvent = LoginSyncParser.Action.LoginText;
                            }

                            // From here ret reflects only the event sync, not the earlier app
                            // sync.
                            ret = actionEvent == LoginSyncParser.Action.Continue;
                            errorMessage = LoginSyncParser.getErrorMessage(actionEvent);
                            ThemeColors.saveSetting(AppConfig.appId,eventId);
                            ThemeColors.saveDefault(AppConfig.appId, eventId);
                        } else {
                            // With no stored events, a blank id is checked, which fails only when
                            // notaccessibleevents has rows.
                            if (eventCount == 0) {
                                boolean canAccess = canAccessEvent("");
                                if (!canAccess) {
                                    return canAccess;
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // Every failure, including a missing event row, ends here and the task returns
                // false.
                AppConfig.Dev.logTagged("Login", "Error while login : " + e.getMessage());
                ret = false;
            }


            // Download the image resources
            if (ret) {
                // A download failure is logged and ignored; ret stays true and the remaining steps
                // still run.
                try {
                    ResourceDownloader resourceDownloader = new ResourceDownloader();
                    resourceDownloader.download(eventId);
                } catch (Exception e1) {
                    AppConfig.Dev.logTagged("Login", "Error while downloading the image resources : " + e1.getMessage());
                }
                // Saves the activity's login and passwordHash; this happens only after a
                // successful sync.
                storeCredentials(EventSplashScreen.this);
                UserModule.applySession(EventSplashScreen.this, UserSession.getSession(EventSplashScreen.this));
                // Uses the selected eventId, or the first stored event when none is selected.
                String eventId = !StringUtils.isBlank(this.eventId) ? this.eventId
                        : DatabaseHelper.queryOne("events").getText("id");
                // This local eventId shadows the field: it is the selected event or, when none is
                // selected, the first stored one.
                PersonalProgram.startSyncThread(EventSplashScreen.this, eventId);
                AnalyticsTracker.INSTANCE.init(EventSplashScreen.this);
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isFinishing()) return;

        }


        /**
         * Runs on the worker thread from doInBackground, using the outer activity's login and
         * passwordHash.
         */
        public void storeCredentials(Context context) {
            UserSession.saveSession(context, login, passwordHash, true, true);
        }
    }


    // Create an intent for the event splash screen
    public final static Intent createIntent(Context context, String appId, String eventId, String login, String passwordHash) {
        // The outcome comes back through setResult, so it reaches the caller only when the
        // activity is started for a result.
        Intent intent = new Intent(context, EventSplashScreen.class);

        intent.putExtra("appID", appId);
        intent.putExtra("eventId", eventId);
        intent.putExtra("login", login);
        intent.putExtra("passwordHash", passwordHash);

        return intent;
    }

}
