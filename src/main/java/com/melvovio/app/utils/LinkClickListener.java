/*
 * Click handler that opens the link from a record's "value" text through IntentLauncher.openLink,
 * with an empty string as the third argument. It then logs a "website" analytics action with the
 * uri, id and link.
 */
package com.melvovio.app.utils;

import android.view.View;

import androidx.fragment.app.Fragment;

final class LinkClickListener implements View.OnClickListener {

    final ContentRecord r;
    final Fragment c;
    final String tc_uri, id;

    LinkClickListener(Fragment c, ContentRecord r, String tc_uri, String id) {
        this.c = c;
        this.r = r;
        this.tc_uri = tc_uri;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.openLink(c, r.getText("value"), "");
        AnalyticsTracker.INSTANCE.trackActionWithExtra("website", tc_uri, id,
                r.getText("value"));
    }

}
