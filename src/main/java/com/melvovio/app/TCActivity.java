/*
 * Enforces a per-event idle logout for signed-in users and starts background syncs, as the base
 * for the app's screens. Every resume and user interaction runs checkTimeout. It skips exempt
 * login screens and acts on a pending logout flag. Then it creates or refreshes an
 * EventTimeoutObject in the static timeoutObjects map and reposts its runnable, so the runnable
 * fires only after the configured idle period. Because the map is static and keyed by event ID,
 * all screens of one event share one timer, and an interaction on any of them restarts it.
 * onResume also starts the two sync tasks on new threads at most once per five-minute window, and
 * setContentView installs the coloured toolbar as the action bar.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvovio.app.loopdcontainer.FingerprintActivity;
import com.melvovio.app.loopdcontainer.LoopdAccessCodeActivity;
import com.melvovio.app.loopdcontainer.LoopdEventTimelineActivity;
import com.melvovio.app.loopdcontainer.LoopdLoginActivity;
import com.melvovio.app.loopdcontainer.LoopdSplashActivity;
import com.melvovio.app.modules.launcher.ActivateAccountActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.SpinnerHolder;
import com.melvovio.app.views.OnIndexChangedListener;
import com.melvovio.deutschepostag36783.R;

import java.util.HashMap;

public class TCActivity extends AppCompatActivity implements OnIndexChangedListener {
    /**
     * Static so the timer outlives a single activity; it holds an entry only for events whose
     * configured timeout is above zero.
     */
    public static HashMap<String, EventTimeoutObject> timeoutObjects = new HashMap<>();
    long lastSyncTime = 0;

    /**
     * Ties one event to its idle delay and to the Handler and Runnable that carry the countdown;
     * checkTimeout builds it, stores it and reposts it.
     */
    class EventTimeoutObject {
        TCActivity activity;
        private int timeoutMillis;
        private Handler timeoutHandler;
        private Runnable timeoutRunnable;
        String eventId;
        /** Key of this object in timeoutObjects: the event ID. */
        final String key;

        public EventTimeoutObject(TCActivity activity, String eventId) {
            this.activity = activity;
            this.eventId = eventId;
            this.key = eventId;

            ContentRecord settings = DatabaseHelper.queryFirstMatching("loginsettings", "timeoutenabled = 1 AND eventid = ?", new String[]{eventId});
            try {
                // The stored timeout is in minutes, so "15" gives 15 * 1000 * 60 = 900000 ms. Any
                // exception while reading it leaves timeoutMillis at 0, and checkTimeout then does
                // not store the object.
                timeoutMillis = Integer.parseInt(settings.getTextOrDefault("timeout", "0")) * 1000 * 60;
            } catch (Exception e) {
                e.printStackTrace();
            }

            timeoutRunnable = new EventTimeoutRunnable(this, TCActivity.this);
            timeoutHandler = new Handler(new TimeoutHandlerCallback(this, TCActivity.this));
        }

        public Handler getHandler() {
            return timeoutHandler;
        }

        public Runnable getRunnable() {
            return timeoutRunnable;
        }

        public int getTimeout() {
            return timeoutMillis;
        }

        /**
         * Re-reads the timeout without the timeoutenabled filter and keeps the old value unless
         * the new one is above zero, so "0" cannot clear an armed delay here. It also re-points
         * activity at the calling screen.
         */
        public void refresh(String eventId, EventTimeoutObject object, TCActivity activity) {
            try {
                final String value1 = DatabaseHelper.queryFirstWhere("loginsettings", "eventid", eventId).getTextOrDefault("timeout", "0");
                final int i = Integer.parseInt(value1) * 1000 * 60;
                if (i > 0)
                    object.timeoutMillis = i;
            } catch (Exception e) {
                e.printStackTrace();
            }
            object.activity = activity;
        }
    }

    private void applyActionBarColor(int color) {
        // Only positive values are applied; onIndexChanged passes the spinner index here, so index
        // 0 leaves the colour unchanged.
        if (color > 0)
            ViewHelper.setActionBarColor(this, color);
    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.colouredtoolbar);
    }

    public SpinnerHolder getNavSpinner() {
        // Wraps the spinner and its icon found inside the toolbar view; a new wrapper is built on
        // every call.
        return new SpinnerHolder((Spinner) findViewById(R.id.toolbar)
            .findViewById(R.id.spinner_nav), (ImageView) findViewById(R.id.toolbar)
            .findViewById(R.id.spinner_nav_icon));
    }

    /**
     * Removes the pending countdown but keeps the map entry, so the next checkTimeout arms it
     * again.
     */
    public void cancelTimeout(String eventId) {
        if (timeoutObjects.containsKey(eventId)) {
            final EventTimeoutObject eventTimeoutObject = timeoutObjects.get(eventId);
            if (eventTimeoutObject != null) {
                final Handler remoteHandler = eventTimeoutObject.getHandler();
                if (remoteHandler != null) remoteHandler.removeCallbacks(eventTimeoutObject.getRunnable());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tablet bool resource decides orientation: tablets may rotate, phones are locked to
        // portrait.
        AppConfig.enabled = getResources().getBoolean(R.bool.tablet);
        if (AppConfig.enabled) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Makes sure the database helper is set up with a context
        DatabaseHelper.getInstance(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as Back unless the launching intent carries isChildActivity; the item is still
        // passed to super in both cases.
        if (item.getItemId() == android.R.id.home && !getIntent().hasExtra("isChildActivity"))
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on resume because the bool resource follows the current configuration.
        AppConfig.enabled = getResources().getBoolean(R.bool.tablet);

        checkTimeout();

        final long now = System.currentTimeMillis();
        // The first resume pushes lastSyncTime five minutes ahead, so with a first resume at t = 0
        // the earliest sync runs on a resume after t = 600000 ms. Later syncs need more than
        // 300000 ms since the last one. The field is per instance, so each screen keeps its own
        // window.
        if (lastSyncTime == 0) lastSyncTime = now + 5 * 60 * 1000;
        if (now - lastSyncTime > 5 * 60 * 1000) {
            lastSyncTime = now;
            new Thread(new AppSyncTask(this)).start();
            new Thread(new AppSyncTaskNoCache(this)).start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isInitialized() is evaluated again in the second condition, so a change made by
        // AnalyticsTracker.INSTANCE.init is seen before onStart is considered.
        if (!ly.count.android.sdk.Countly.sharedInstance().isInitialized()) AnalyticsTracker.INSTANCE.init(this);
        if (ly.count.android.sdk.Countly.sharedInstance().isInitialized()) ly.count.android.sdk.Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!ly.count.android.sdk.Countly.sharedInstance().isInitialized()) AnalyticsTracker.INSTANCE.init(this);
        // onStop() runs only when both isInitialized() and hasBeenCalledOnStart() are true; any
        // exception from it is printed and dropped so onStop still completes.
        if (ly.count.android.sdk.Countly.sharedInstance().isInitialized() && ly.count.android.sdk.Countly.sharedInstance().hasBeenCalledOnStart()) {
            try {
                ly.count.android.sdk.Countly.sharedInstance().onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key event reposts the countdown, which is what makes the timeout measure
        // idle time.
        checkTimeout();
    }

    @Override
    public void setContentView(int resource) {
        super.setContentView(resource);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            try {
                // AppCompat throws when the window already supplies an action bar; the catch keeps
                // such themes from failing on every layout load.
                setSupportActionBar(toolbar);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onIndexChanged(int index) {
        AppConfig.Dev.logTagged("TC", "Resizing Nav Bar Logo : " + index);
        applyActionBarColor(index);
    }

    /**
     * Called when an event's idle period has run out: the logout is flagged for that event and
     * checkTimeout acts on it at once when this screen shows that event.
     */
    public void onEventTimeout(String eventId) {
        PrefsUtils.TimeoutUtil.setLogout(this, eventId, true);
        checkTimeout();
    }

    public void checkTimeout() {
        final String eventId = EventSession.getInstance().getEventId();
        if (eventId == null) return;

        if (!ModuleFlags.UserSession.isLoggedIn(EventSession.getInstance().getEventId()))
            return;

        // Screens that are exempt from the session timeout
        if (this instanceof Login || this instanceof LoopdLoginActivity || this instanceof com.melvovio.app.loopdcontainer.FingerprintActivity || this instanceof com.melvovio.app.loopdcontainer.LoopdSplashActivity || this instanceof com.melvovio.app.loopdcontainer.LoopdAccessCodeActivity || this instanceof LoopdEventTimelineActivity ||
            this instanceof ActivateAccountActivity)
            return;

        // A logout flagged for this event is consumed once: the launcher reopens its splash, and
        // every other screen finishes with result code 415 for its caller.
        if (PrefsUtils.TimeoutUtil.isLogout(this, eventId)) {
            PrefsUtils.TimeoutUtil.setLogout(this, eventId, false);
            if (this instanceof BaseLauncher) ((BaseLauncher) this).openSplash(null);
            else if (this instanceof Activity) {
                setResult(415);
                finish();
            }
        }

        // A new object is kept only when its timeout is above zero, so an event with no enabled
        // timeout gets no entry and has its settings read again on the next call. An existing
        // entry is refreshed instead.
        if (!timeoutObjects.containsKey(eventId)) {
            final EventTimeoutObject eventTimeoutObject = new EventTimeoutObject(this, eventId);
            if (eventTimeoutObject.timeoutMillis > 0) timeoutObjects.put(eventId, eventTimeoutObject);
        } else {
            final EventTimeoutObject eventTimeoutObject = timeoutObjects.get(eventId);
            eventTimeoutObject.refresh(eventId, eventTimeoutObject, this);
            AppConfig.Dev.logTagged("FRD_TIMEOUT", this.getLocalClassName());
        }

        if (timeoutObjects.containsKey(eventId)) {
            // isTimeoutActive can pause the countdown without removing the entry; in that case
            // nothing is reposted here.
            if (!ModuleFlags.UserSession.isTimeoutActive(this, eventId)) {
                return;
            }

            final EventTimeoutObject eventTimeoutObject = timeoutObjects.get(eventId);
            if (eventTimeoutObject != null) {
                final Handler remoteHandler = eventTimeoutObject.getHandler();
                if (remoteHandler != null) {
                    final Runnable remoteRunnable = eventTimeoutObject.getRunnable();

                    // Removing before posting keeps at most one pending copy of the runnable. With
                    // a 10-minute timeout, it fires only after 600000 ms pass with no further call
                    // here.
                    remoteHandler.removeCallbacks(remoteRunnable);
                    if (remoteRunnable != null && eventTimeoutObject.getTimeout() != 0) {
                        remoteHandler.postDelayed(remoteRunnable, eventTimeoutObject.getTimeout());
                        AppConfig.Dev.logTagged("FRD_TIMEOUT HANDLER EVENT ID", eventTimeoutObject.eventId);
                    }
                }
            }
        }
    }
}
