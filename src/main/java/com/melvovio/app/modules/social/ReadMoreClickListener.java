/*
 * A click listener that opens a news item's link through IntentLauncher with the given title, then
 * records a "readmore" analytics action carrying the fragment's type key, item key and the link
 * itself.
 */
package com.melvovio.app.modules.social;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.IntentLauncher;

class ReadMoreClickListener implements View.OnClickListener {

    final NewsDetailFragment fragment;
    final String link;
    final String title;

    ReadMoreClickListener(NewsDetailFragment fragment, String link, String title) {
        this.fragment = fragment;
        this.link = link;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.openLink((Fragment) fragment, link, title);
        AnalyticsTracker.INSTANCE.trackActionWithExtra("readmore", fragment.getTypeKey(), fragment.getItemKey(), link);
    }
}
