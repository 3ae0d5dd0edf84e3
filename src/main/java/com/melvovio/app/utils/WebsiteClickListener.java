/*
 * Click handler that opens the URL in a record's "value" text and logs a "website" analytics
 * action. A blank URL ends the click with nothing opened or logged.
 */
package com.melvovio.app.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseFragment;

final class WebsiteClickListener implements View.OnClickListener {

    final ContentRecord r;
    final Fragment c;
    final String tc_uri, id;

    WebsiteClickListener(ContentRecord r, Fragment c, String tc_uri, String id) {
        this.r = r;
        this.c = c;
        this.tc_uri = tc_uri;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        String url = r.getText("value");

        if (StringUtils.isBlank(url))
            return;

        // When WRITE_EXTERNAL_STORAGE is missing, a BaseFragment host stores the URL in
        // pendingPermissions under request code 80 and requests the permission. Any other fragment
        // opens it through openLink with an empty third argument. With the permission granted,
        // openUrl runs on the activity.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.c.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (c instanceof BaseFragment) {
                ((BaseFragment) this.c).pendingPermissions
                        .add(new BaseFragment.RequestPermissionObject(
                                80, url));
                ActivityCompat
                        .requestPermissions(this.c.getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 80);
            } else {
                IntentLauncher
                        .openLink(c, url, "");
            }
        } else {
            IntentLauncher.openUrl(this.c.getActivity(),url);
        }

        // Tracked in every non-blank case, including when opening waits on the permission request.
        AnalyticsTracker.INSTANCE.trackActionWithExtra("website", tc_uri, id,
                r.getText("value"));
    }

}
