package com.melvovio.app.loopdcontainer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UpdateChecker;

/**
 * Update button of the container screens' update box: opens the "storeurl" saved by the update
 * check, or the store page of this package when no url was sent.
 */
class UpdateButtonClickListener implements View.OnClickListener {
    final Activity activity;

    UpdateButtonClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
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
