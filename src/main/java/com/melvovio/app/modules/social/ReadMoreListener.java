/*
 * Click handler that opens the stored url through IntentLauncher for the given NewsDetailFragment
 * and title, then records a "readmore" action with the fragment's type and item keys and the url.
 */
package com.melvovio.app.modules.social;

import android.view.View;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.IntentLauncher;

class ReadMoreListener implements View.OnClickListener {

	final String url;
	final NewsDetailFragment newsDetailFragment;
	final String title;

	ReadMoreListener(NewsDetailFragment n, String u, String t) {
		newsDetailFragment = n;
		url = u;
		this.title = t;
	}

	@Override
	public void onClick(View v) {
		IntentLauncher.launch(newsDetailFragment, url, title);
		AnalyticsTracker.INSTANCE.trackActionWithExtra("readmore", newsDetailFragment.getTypeKey(), newsDetailFragment.getItemKey(), url);
	}
}
