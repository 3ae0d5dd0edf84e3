/*
 * Handles the server request for an access code on the access code screen. onStart shows progress
 * on the OK button and blocks touches on the window; onError and an empty result both call
 * restoreWindow to undo that. A non-empty JSON array replaces the appcontainer rows for this
 * access code. The first stored row then supplies the app id, the session event id, and the keys
 * for loading labels and settings, after which showSplashImage continues the flow.
 */
package com.melvovio.app.loopdcontainer;

import android.view.WindowManager;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.SyncParser;
import com.melvovio.app.utils.SyncTaskBase;

import org.json.JSONArray;

class AccessCodeRequestCallback extends SyncTaskBase.RequestCallback {

    final LoopdAccessCodeActivity activity;
    final String accessCode;

    AccessCodeRequestCallback(LoopdAccessCodeActivity activity, String accessCode) {
        this.activity = activity;
        this.accessCode = accessCode;
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        activity.restoreWindow();
    }

    @Override
    protected void onJsonArray(JSONArray array) {
        super.onJsonArray(array);

        // An empty or missing result calls restoreWindow and returns, so the window becomes
        // touchable again.
        if (array == null || array.length() == 0) {
            activity.restoreWindow();
            return;
        }

        // Old rows for this code are deleted before the new array is saved, so rows from an
        // earlier request for the same code don't linger beside the fresh ones.
        DatabaseHelper.deleteRows("appcontainer", "accesscode", accessCode);
        SyncParser.saveObjects("appcontainer", array);

        ContentRecord appRecord = DatabaseHelper.queryFirstWhere("appcontainer", "accesscode", accessCode);

        // The global app id and the session event id are set before labels and settings are loaded
        // and the splash image is shown, and all of these steps are keyed by the same tcappid and
        // tceventid.
        AppConfig.appId = appRecord.getText("tcappid");
        EventSession.getInstance().setEventId(activity, appRecord.getText("tceventid"));

        Localization.ThemeColors.loadLabels(appRecord.getText("tcappid"), appRecord.getText("tceventid"));
        Localization.ThemeColors.loadSettings(appRecord.getText("tcappid"), appRecord.getText("tceventid"));

        activity.showSplashImage(appRecord.getText("tcappid"), appRecord.getText("tceventid"));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity.accessCodeOkButton != null) {
            activity.accessCodeOkButton.showProgress();
        }
        // Block touches while the request is running
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
