/*
 * Acts on the outcome of the splash screen's event request. If the account needs activation, it
 * opens the activation screen and closes the splash. If login is required, it opens the login
 * screen for a result, which LoopdSplashActivity handles in onActivityResult. If the event is
 * ready, it either opens the timeline or hands off to EventNavigator.openEvent.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;

import com.melvovio.app.modules.launcher.ActivateAccountActivity;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventNavigator;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.requests.EventRequest;

class SplashEventRequestCallback extends EventRequest.GetEventRequestCallback
{
    final LoopdSplashActivity splashActivity;
    /**
     * True when the splash chose the event-detail route, either from the app's initial screen or
     * from the skip-event-list extra; a true value keeps onEventReady off the timeline.
     */
    final boolean skipTimeline;
    final String eventId;

    SplashEventRequestCallback(LoopdSplashActivity splashActivity, boolean skipTimeline, String eventId) {
        this.splashActivity = splashActivity;
        this.skipTimeline = skipTimeline;
        this.eventId = eventId;
    }

    @Override
    public void onActivateAccount(boolean simpleActivation) {
        Intent intent = ActivateAccountActivity.createIntent(splashActivity, eventId, false, simpleActivation, true);
        // The activation screen is marked as coming from the splash, and the splash finishes at
        // once.
        intent.putExtra(LoopdLoginActivity.EXTRA_FROM_SPLASH, true);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }

    @Override
    public void onLoginRequired(boolean isRecoveryRequest) {
        Intent loginIntent = new Intent(splashActivity, LoopdLoginActivity.class);
        loginIntent.putExtra("eventid", eventId);
        loginIntent.putExtra(LoopdLoginActivity.EXTRA_FROM_SPLASH, true);
        // If we have no login and passHash then don't add an error
        if( !StringUtils.isBlank(splashActivity.login) && !StringUtils.isBlank(splashActivity.passHash) ) {
            loginIntent.putExtra("error", Localization.ThemeColors.getString("login_alert_message_incorrect_credentials"));
        }
        // If we came from the event list then save the extra
        loginIntent.putExtra(LoopdLoginActivity.EXTRA_FROM_EVENT_LIST, splashActivity.hasEventListExtra);

        // Passes on whether the request was a password recovery.
        loginIntent.putExtra("passwordRecovery", isRecoveryRequest);

        // Started for a result under REQUEST_LOGIN so that new credentials reach the splash's
        // onActivityResult.
        splashActivity.startActivityForResult(loginIntent, LoopdLoginActivity.REQUEST_LOGIN);
    }

    @Override
    public void onEventReady() {
        // Start the timeline unless we came from the event list or nav-bar or the event detail must be shown

        ContentRecord appRecord = null;
        // The event-detail choice is read again from the app record, so an "eventdetail" initial
        // screen avoids the timeline even when skipTimeline is false.
        appRecord = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
        String openAction = appRecord.getTextOrDefault("initialbrandscreen", "");
        boolean openDetail = openAction.equals("eventdetail");

        // The timeline opens only for a plain launch: no event-list or navbar extra present, no
        // skipTimeline and no event-detail setting. For example, a launch with from_navbar set to
        // false still goes to openEvent, because only the extra's presence is tested.
        if(!(splashActivity.hasEventListExtra || splashActivity.hasNavbarExtra || skipTimeline) && !openDetail) {
            Intent launchIntent = new Intent(splashActivity, LoopdEventTimelineActivity.class);
            launchIntent.putExtra(LoopdLoginActivity.EXTRA_FROM_SPLASH, true);
            splashActivity.startActivity(launchIntent);
            splashActivity.finish();
        } else {
            // Opens the session event, not the eventId field, with the splash's original intent;
            // this branch does not finish the splash itself.
            EventNavigator.openEvent(splashActivity, splashActivity.getIntent(), EventSession.getInstance().getEventId());
        }
    }
}
