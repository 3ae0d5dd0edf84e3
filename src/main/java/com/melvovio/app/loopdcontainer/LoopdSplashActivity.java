/*
 * Shows a splash image and decides which screen follows launch. At a normal start, loadAllAppData
 * runs on a worker thread. It picks one app id that is not yet in loadedAppIds and issues an
 * AppDataRequest handled by SplashRequestCallback; when no such id remains, it calls
 * startNextScreen. startNextScreen may select the only app in the container, then checks the
 * session event against the not-accessible table. It then opens the timeline directly or issues an
 * EventRequest handled by SplashEventRequestCallback. A denied event opens the login screen; its
 * result stores login and passHash and restarts the app-data load.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventOpener;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SyncTaskBase;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.requests.AppDataRequest;
import com.melvovio.app.utils.requests.EventRequest;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class LoopdSplashActivity extends TCActivity {

    /**
     * Boolean extra keys read in onCreate. When one of them is true, onCreate loads strings and
     * calls startNextScreen directly instead of loading app data.
     */
    public static String fromEventListExtra = "from_event_list";
    public static String fromNavbarExtra = "from_navbar";

    /**
     * Credentials returned by the login screen. When both are non-null, the app-data and event
     * requests disable the cache and add auth params. SplashEventRequestCallback also reads them
     * to decide whether to show an incorrect-credentials error.
     */
    String login = null;
    String passHash = null;
    /**
     * Holds the value of whichever launch extra is read last, so when both are present the navbar
     * extra decides. The two has-flags below record only that an extra is present, whatever its
     * value.
     */
    boolean fromEventListOrNavbar = false;
    boolean hasEventListExtra = false;
    boolean hasNavbarExtra = false;
    /**
     * App ids skipped by loadAllAppData; the list is cleared once no unloaded id remains.
     */
    ArrayList<String> loadedAppIds = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login request started by canAccessEvent or SplashEventRequestCallback is
        // handled; result codes other than OK and CANCELED do nothing.
        if (requestCode == LoopdLoginActivity.REQUEST_LOGIN) {
            switch (resultCode) {
                case RESULT_OK: {
                    // Get login and passHash from intent

                    if( data != null ) {
                        if( data.hasExtra( "login" )) {
                            login = data.getStringExtra( "login" );
                        }
                        if( data.hasExtra( "passhash" )) {
                            passHash = data.getStringExtra( "passhash" );
                        }
                    }

                    // Load app data

                    LoadAllAppDataAsyncTask loader = new LoadAllAppDataAsyncTask();
                    // The load restarts from the app data so that the credentials just received
                    // are sent with the requests.
                    loader.execute();
                    break;
                }
                case RESULT_CANCELED: {
                    // Cancelling login closes the splash without opening another screen.
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged( Configuration cfg ) {
        // Picks the splash image again for the new orientation, using the session event id so
        // an event-specific image is kept.
        setCorrectSplash(EventSession.getInstance().getEventId());
        super.onConfigurationChanged(cfg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Check for extras

        Intent intent = getIntent();
        String eventId = null;

        if( intent != null ) {
            if (intent.hasExtra( fromEventListExtra )) {
                hasEventListExtra = true;
                fromEventListOrNavbar = intent.getBooleanExtra(fromEventListExtra, false);
            }
            if (intent.hasExtra( fromNavbarExtra )) {
                hasNavbarExtra = true;
                fromEventListOrNavbar = intent.getBooleanExtra(fromNavbarExtra, false);
            }
            if( intent.hasExtra("eventid")) {
                String value = intent.getStringExtra("eventid");
                // A null eventid extra is ignored, leaving the session event unchanged.
                if( value != null ) {
                    eventId = value;
                    EventSession.getInstance().setEventId(this, eventId);
                }
            }
        }

        // Set layout and super

        setContentView(R.layout.splash);
        // The layout must already be set because setCorrectSplash looks up the splash ImageView in
        // it.
        setCorrectSplash(eventId);

        super.onCreate(savedInstanceState);

        // Apply style

        ViewStyler.resetLoadingBar(this);

        // Set localized strings

        View loadingBar = findViewById(R.id.loading_bar);
        TextViewHelper.setTextById(loadingBar, R.id.splashloading, "general_alert_message_loading");

        // Load strings when started from the event list or the nav-bar.

        if (fromEventListOrNavbar) {
            // A blank event id loads the app-wide strings; any other id loads that event's strings
            // for the current app id.
            if (StringUtils.isBlank(eventId)) {
                Localization.ThemeColors.loadStrings(AppConfig.appId);
            } else {
                Localization.ThemeColors.loadEventStrings(AppConfig.appId, eventId);
            }
            startNextScreen();
        }
        // Start loading data at app start
        else {
            // Load app data
            LoadAllAppDataAsyncTask loader = new LoadAllAppDataAsyncTask();
            loader.execute();
        }
    }

    public void setCorrectSplash( String eventId ){
        AppConfig.Dev.logTagged("FRD_SPLASH", "setCorrectSplash");
        final ImageView iv = (ImageView)findViewById(R.id.splash);
        // The image key depends on the device: tablets use the landscape or portrait iPad key for
        // the current orientation, and other devices use the iPhone 5 key. With an event id, the
        // event-specific image for the current app is requested instead.
        String splashUrl = "";
        if(NetworkUtils.isTablet(getApplicationContext())) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if( StringUtils.isBlank( eventId )) {
                    splashUrl = Localization.ThemeColors.getImage("splashscreenipadlandscape");
                } else {
                    splashUrl = Localization.ThemeColors.getImageForEvent("splashscreenipadlandscape", AppConfig.appId, eventId);
                }
            } else {
                if( StringUtils.isBlank( eventId )) {
                    splashUrl = Localization.ThemeColors.getImage("splashscreenipadportrait");
                } else {
                    splashUrl = Localization.ThemeColors.getImageForEvent("splashscreenipadportrait", AppConfig.appId, eventId);
                }
            }
        } else {
            if( StringUtils.isBlank( eventId )) {
                splashUrl = Localization.ThemeColors.getImage("splashscreeniPhone5");
            } else {
                splashUrl = Localization.ThemeColors.getImageForEvent("splashscreeniPhone5", AppConfig.appId, eventId);
            }
        }

        // When no themed URL is found, a bundled drawable is shown, chosen by the same tablet and
        // orientation tests.
        if (StringUtils.isBlank(splashUrl)){
            if(NetworkUtils.isTablet(getApplicationContext())) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    iv.setImageResource(R.drawable.splash_tablet_landscape);
                } else {
                    iv.setImageResource(R.drawable.splash_tablet_portrait);
                }
            } else {
                iv.setImageResource(R.drawable.splash);
            }
        } else {
            ImageUtil.showImage(iv, splashUrl);
        }

    }

    /**
     *
     * Load the app container data so we know which apps we need to load.
     *
     */

    final void loadAllAppData() {

        // If an eventId is set then we only load the apps that share its access code.
        // If no eventId is set, we load all apps.

        String eventId = EventSession.getInstance().getEventId();

        // When started by LoadAllAppDataAsyncTask this runs on the worker thread, so the query,
        // the request setup and any call to startNextScreen happen off the main thread.
        String sql = "";
        if( eventId != null ) {
            // With a session event, the query self-joins appcontainer on accesscode to collect
            // every app id that shares an access code with that event's rows; without one, it
            // takes all distinct app ids.
            sql =
                    "SELECT " +
                            "   sameAccessCode.tcappid " +
                            "FROM " +
                            "  %1$s AS ac " +
                            "INNER JOIN " +
                            "  %1$s AS sameAccessCode " +
                            "  ON ac.accesscode = sameAccessCode.accesscode " +
                            "WHERE " +
                            "  ac.tceventid = %2$s " +
                            "GROUP BY " +
                            "  sameAccessCode.tcappid";
        } else {
            sql =
                    "SELECT " +
                            "   tcappid " +
                            "FROM " +
                            "  %1$s " +
                            "GROUP BY " +
                            "  tcappid";
        }

        // The first argument fills the table name and the second the event id, which
        // sqlEscapeString quotes and escapes. The no-event query has no second placeholder, so the
        // null argument is never used.
        sql = String.format(sql, "appcontainer", eventId != null ? DatabaseUtils.sqlEscapeString(eventId) : null);
        List<ContentRecord> apps = DatabaseHelper.queryRaw(sql);

        // Load app data for apps connected to this container

        String nextAppId = null;

        // Keeps the last id in result order that is not yet in loadedAppIds, so at most one app is
        // requested per call.
        for( ContentRecord row : apps) {
            if (!loadedAppIds.contains(row.getText("tcappid"))) {
                AppConfig.Dev.logTagged("FRD_Load", "Appid: " + row.getText("tcappid"));
                nextAppId = row.getText("tcappid");
            }
        }

        // Having no unloaded id, including an empty result, ends the load. Clearing the list lets
        // a later call start again from all apps.
        if( nextAppId == null ) {
            // All apps are loaded, start the next screen
            loadedAppIds.clear();
            startNextScreen();
        } else {
            // Load data for specified app
            SyncTaskBase builder = new AppDataRequest(this, nextAppId);
            // No error dialog is shown for this request. The response goes to
            // SplashRequestCallback, together with the app id and the session event id.
            builder.hideErrorDialog();
            builder.setCallback(new SplashRequestCallback(this, LoopdSplashActivity.this,  nextAppId, eventId));
            if( login != null && passHash != null) {
                builder.disableCache();
                // Add params for an authenticated request.
                builder.addParams(ModuleFlags.UserSession.getAuthParams(this, login, passHash));
            }
            builder.execute();
        }
    }

    final void startNextScreen() {

        // The single-app selection applies only to a normal launch; from the event list or navbar,
        // the current app id is kept.
        if(!fromEventListOrNavbar) {
            // With a single app in the container, select that app

            int count = DatabaseHelper.count("appcontainer");
            // With exactly one appcontainer row, that row sets the global app id. Its event
            // becomes the session event unless the launch intent already named one.
            if( count == 1 ) {
                ContentRecord app = DatabaseHelper.queryOne("appcontainer");
                AppConfig.appId = app.getText("tcappid");
                if( !getIntent().hasExtra("eventid")) {
                    EventSession.getInstance().setEventId(this, app.getText("tceventid"));
                }
            }
        }

        // If we can access the event then start the event timeline or event detail

        String eventId = EventSession.getInstance().getEventId();
        // On denial, canAccessEvent has already opened the login screen, so nothing more happens
        // here until its result arrives.
        if (canAccessEvent(eventId)) {

            // Check if we need to start the event detail screen or the event timeline.

            ContentRecord appRecord = null;
            appRecord = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
            AppConfig.appId = appRecord.getText("id");
            // An initialbrandscreen value of "eventdetail", or a true skip-event-list extra on the
            // launch intent, sets openDetail.
            String openAction = appRecord.getTextOrDefault("initialbrandscreen", "");
            boolean openDetail = openAction.equals("eventdetail");
            Intent eventIntent = getIntent();
            boolean hasExtra = eventIntent != null ? eventIntent.getBooleanExtra(EventOpener.skipEventListExtra, false) : false;
            if( openDetail || hasExtra) {
                openDetail = true;
            }

            // Both the event-list/navbar route and the detail route fetch the event first.
            // openDetail is passed as skipTimeline, and the callback then chooses between the
            // timeline and opening the event.
            if( fromEventListOrNavbar || openDetail ) {
                // Open event detail screen with the specified eventId

                EventRequest builder = new EventRequest(LoopdSplashActivity.this, eventId);
                builder.setCallback(new SplashEventRequestCallback(LoopdSplashActivity.this, openDetail, eventId));
                if( login != null && passHash != null) {
                    builder.disableCache();
                    // Add params for an authenticated request.
                    builder.addParams(ModuleFlags.UserSession.getAuthParams(this, login, passHash));
                }
                builder.execute();
            } else {
                // Open timeline screen
                Intent intent = new Intent(this, LoopdEventTimelineActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private boolean canAccessEvent(String eventId) {

        // Package names containing ".demoapp" change only which message a pre-event denial shows;
        // access is still denied.
        boolean allowAlways = getPackageName() != null && getPackageName().contains(".demoapp");

        // An event counts as denied only when it has a row in notaccessibleevents with both id and
        // status set.
        ContentRecord event = DatabaseHelper.queryFirstWhere("notaccessibleevents", "id", eventId);
        boolean accessDenied = event != null && event.hasValue("id") && event.hasValue("status");
        boolean eventPre = false;

        if( accessDenied ) {
            // A status of "pre-event" selects the unable-to-launch message (except for demo
            // packages); any other status selects the user-permissions message.
            eventPre = event.getText("status").equals("pre-event");

        }

        if (accessDenied) {
            // Start login screen if access was denied

            String error = null;
            if( eventPre && !allowAlways ) {
                error = Localization.ThemeColors.getString("splashscreen_error_unable_to_launch_event");
            } else {
                error = Localization.ThemeColors.getString("splashscreen_error_user_permissions");
            }

            // The login screen receives the event id and the message; its result returns to
            // onActivityResult under REQUEST_LOGIN.
            Intent loginIntent = new Intent(this, LoopdLoginActivity.class);
            loginIntent.putExtra("eventid", eventId);
            loginIntent.putExtra("error", error);
            startActivityForResult(loginIntent, LoopdLoginActivity.REQUEST_LOGIN);
        }

        return !accessDenied;
    }

    /**
     *
     * Background tasks
     *
     */

    private class LoadAllAppDataAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * doInBackground runs on AsyncTask's worker thread, so the database query in
         * loadAllAppData runs off the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            loadAllAppData();
            return null;
        }
    }
}
