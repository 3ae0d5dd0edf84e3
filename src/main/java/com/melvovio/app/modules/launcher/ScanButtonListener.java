package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UpdateChecker;
import com.melvovio.app.views.MessageDialog;

/**
 * Positive button of the update prompt: closes the dialog and opens the app's store page.
 */
class ScanButtonListener implements MessageDialog.IPositiveButtonClickListener {
    final Activity activity;

    ScanButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog dialog) {
        dialog.dismiss();
        openStore(activity);
    }

    /**
     * Opens the "storeurl" saved by the update check, or the store page of this package when no
     * url was sent.
     */
    static void openStore(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = UpdateChecker.getPrefs(activity);
        String url = prefs != null ? prefs.getString("storeurl", "") : "";
        if (StringUtils.isBlank(url)) {
            url = "market://details?id=" + activity.getPackageName();
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
