/*
 * Reacts to a banner tap by picking a host activity, recording the click against the ad's id and,
 * only when the tag gives a non-blank link, launching it; with no host at all, neither tracking
 * nor opening happens.
 */
package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.view.View;

import com.melvovio.app.utils.AdManager;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.IntentLauncher;
import com.melvovio.app.utils.StringUtils;

/**
 * A tap on a banner ad: tracks the click and opens the ad's link (its tag) in the browser.
 */
class AdClickListener implements View.OnClickListener {
    final AdFragment fragment;
    final AdManager.Ad ad;
    final Activity activity;

    AdClickListener(AdFragment fragment, AdManager.Ad ad, Activity activity) {
        this.fragment = fragment;
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The fragment may be detached by the time of the tap, so the activity given at
        // construction stands in.
        Activity host = fragment.getActivity() != null ? fragment.getActivity() : activity;
        if (host == null) {
            return;
        }
        AnalyticsTracker.INSTANCE.trackAction("adclick", "ad", ad.getId());
        String link = ad.getTag() == null ? null : String.valueOf(ad.getTag());
        if (!StringUtils.isBlank(link)) {
            IntentLauncher.openWebsite(host, link);
        }
    }
}
