/*
 * Broadcast receiver for the splash screen that decides where the app goes next. It first stores
 * the intent on the splash and marks it pending, then stops if a permission request is under way.
 * Otherwise the extras pick one branch. An "updatingEvent" extra only updates imageLoading,
 * "startnext" loads the splash image, and "activate" opens account activation. Anything else opens
 * the login screen, in recovery mode when "passwordRecovery" is set. Each branch that opens a
 * screen then finishes the splash.
 */
package com.melvovio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.modules.launcher.ActivateAccountActivity;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.StringUtils;

class SplashReceiver extends BroadcastReceiver {
    final Splash splash;
    SplashReceiver(Splash splash) {
        super();
        this.splash = splash;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle;
        Intent loginIntent;
        splash.pendingIntent = intent;
        splash.receiverPending = true;
        // The intent and pending flag stay on the splash, so nothing else happens while the
        // permission dialog is open.
        if (splash.permissionRequested) {
            return;
        }
        if (intent.hasExtra("eventid")) {
            splash.splashVariant = intent.getStringExtra("eventid");
        }
        boolean updatingEvent = intent.getBooleanExtra("updatingEvent", false);
        // The presence of the extra decides the branch even when its value is false; in that case
        // "startnext" and the login branches are skipped.
        if (intent.hasExtra("updatingEvent")) {
            splash.imageLoading = updatingEvent;
        } else if (intent.getBooleanExtra("startnext", false)) {
            splash.loadSplashImage();
        } else if (!intent.getBooleanExtra("activate", false)) {
            if (intent.getBooleanExtra("passwordRecovery", false)) {
                loginIntent = Login.createLoginIntent(splash);
                // homebutton and isPincode are copied from loginIntent's own extras and default to
                // false when Login did not set them.
                loginIntent.putExtra("homebutton", loginIntent.getBooleanExtra("loginintent", false));
                loginIntent.putExtra("isPincode", loginIntent.getBooleanExtra("isPincode", false));
                if (intent.hasExtra("eventid")) {
                    bundle = intent.getExtras();
                    // A blank "eventid" is not forwarded, so the login screen gets no event id.
                    if (!StringUtils.isBlank(bundle.getString("eventid"))) {
                        loginIntent.putExtra("eventid", bundle.getString("eventid"));
                    }
                }
                // This writes to loginIntent, so the login screen starts in recovery mode.
                loginIntent.putExtra("passwordRecovery", true);
                this.splash.startActivity(loginIntent);
                this.splash.finish();
            } else {
                loginIntent = Login.createLoginIntent(splash);
                loginIntent.putExtra("homebutton", loginIntent.getBooleanExtra("loginintent", false));
                loginIntent.putExtra("isPincode", loginIntent.getBooleanExtra("isPincode", false));
                if (intent.hasExtra("eventid")) {
                    bundle = intent.getExtras();
                    if (!StringUtils.isBlank(bundle.getString("eventid"))) {
                        loginIntent.putExtra("eventid", bundle.getString("eventid"));
                    }
                }
                this.splash.startActivity(loginIntent);
                this.splash.finish();
            }
        } else {
            // Reads the "eventId" key (capital I), which differs from the "eventid" key used
            // above.
            loginIntent = ActivateAccountActivity.createIntent(this.splash, intent.getStringExtra("eventId"), false, intent.getBooleanExtra("passwordRecovery", false), false);
            this.splash.startActivity(loginIntent);
            this.splash.finish();
        }
    }
}
