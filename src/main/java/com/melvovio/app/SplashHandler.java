package com.melvovio.app;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventNavigator;
import com.melvovio.deutschepostag36783.R;

/**
 * Handler of {@link Splash}: message {@code 111} triggers
 * {@link Splash#loadSplashImage}; any other message routes a launch via
 * {@link EventNavigator#routeLaunch} when the app row has an
 * {@code apptypeid}, or shows the {@code R.id.unable} hint otherwise.
 */
class SplashHandler extends Handler {

    final Splash splash;

    SplashHandler(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // 111 only reloads the splash image; every other code continues the launch.
            if (msg.what == 111) {
                splash.loadSplashImage();
            } else {
                // An app row without apptypeid cannot be routed, so the unable hint is shown.
                if (DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId).hasValue("apptypeid")) {
                    EventNavigator.routeLaunch(splash, splash.getIntent());
                } else {
                    splash.findViewById(R.id.unable).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
