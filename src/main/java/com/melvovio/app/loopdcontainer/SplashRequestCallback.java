/*
 * Request callback for the splash screen. When key is not blank, checkResponse moves straight to
 * the next screen and skips the base response check; otherwise the base check runs. A returned
 * string is added to loadedAppIds before loadAllAppData runs. An error finishes the activity, and
 * a login requirement opens LoopdLoginActivity for a result under REQUEST_LOGIN, passing the
 * eventid extra along.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.network.AppRequests;

class SplashRequestCallback extends AppRequests.AppGetRequestCallback {

    final LoopdSplashActivity activity;
    final String key;

    SplashRequestCallback(LoopdSplashActivity activity, Context context, String url, String key) {
        super(context, url);
        this.activity = activity;
        this.key = key;
    }

    @Override
    protected boolean checkResponse(String string) {
        if(!StringUtils.isBlank(key)) {
            activity.startNextScreen();
            return false;
        }
        return super.checkResponse(string);
    }

    @Override
    public void onString(String result) {
        activity.loadedAppIds.add(result);
        activity.loadAllAppData();
    }

    @Override
    public void onError(String message) {
        activity.finish();
    }

    @Override
    public void onLoginRequired() {
        Intent intent = new Intent(activity, LoopdLoginActivity.class);
        String eventid = activity.getIntent().getStringExtra("eventid");
        intent.putExtra("eventid", eventid);

        // When both a stored login and a passHash are present, the login screen receives the
        // incorrect-credentials label as its error text.
        if (!StringUtils.isBlank(activity.login) && !StringUtils.isBlank(activity.passHash)) {
            intent.putExtra("error", Localization.ThemeColors.getLabel("login_alert_message_incorrect_credentials"));
        }

        activity.startActivityForResult(intent, LoopdLoginActivity.REQUEST_LOGIN);
    }
}
