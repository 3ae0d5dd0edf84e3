/*
 * Opens an ad's website on tap, logging the click with the ad id, then finishes the host activity
 * that showed the ad.
 */
package com.melvovio.app.modules.ad;

import android.app.Activity;
import android.view.View;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.IntentLauncher;

class AdClickListener implements View.OnClickListener {
    final AdFragment fragment;
    final ContentRecord ad;

    AdClickListener(AdFragment fragment, ContentRecord ad) {
        this.fragment = fragment;
        this.ad = ad;
	}

	@Override
	public void onClick(View v) {
        Activity ctx = fragment.getHostActivity();
		// With no host activity, nothing is logged or opened.
		if(ctx == null)
		    return;

		AnalyticsTracker.INSTANCE.trackAction("adclick", "ad", ad.getText("id"));
		IntentLauncher.openWebsite(ctx, ad.getText("website"));

		ctx.finish();
	}
}
