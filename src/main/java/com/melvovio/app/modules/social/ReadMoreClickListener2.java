/*
 * Opens a news link in the Twitter app when it is installed, and otherwise through IntentLauncher
 * with the given title, then logs a readmore action with the detail fragment's type key, item key
 * and url.
 */
package com.melvovio.app.modules.social;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.IntentLauncher;
import com.melvovio.app.utils.PrefsUtils;

class ReadMoreClickListener2 implements View.OnClickListener {
    final NewsDetailFragment owner;
    final String title;
    final String url;

    ReadMoreClickListener2(NewsDetailFragment newsDetailFragment, String url, String title) {
        this.owner = newsDetailFragment;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.isPackageInstalled("com.twitter.android", this.owner.getActivity())) {
            // Both branches set this fingerprint-login flag before the link opens, so it is in
            // place whichever way the url is shown.
            PrefsUtils.FingerprintLogin.setSkipNextLogout(this.owner.getContext(),true);
            Intent intent = new Intent("android.intent.action.VIEW");
            // Limiting the VIEW intent to the Twitter package makes the url open in that app
            // rather than through a chooser or a browser.
            intent.setPackage("com.twitter.android");
            intent.setData(Uri.parse(this.url));
            this.owner.getActivity().startActivity(intent);
        } else {
            PrefsUtils.FingerprintLogin.setSkipNextLogout(this.owner.getContext(),true);
            IntentLauncher.openUrl((Fragment) this.owner, this.url, this.title);
        }
        AnalyticsTracker.INSTANCE.trackActionWithExtra("readmore", this.owner.getTypeKey(), this.owner.getItemKey(), this.url);
    }
}
