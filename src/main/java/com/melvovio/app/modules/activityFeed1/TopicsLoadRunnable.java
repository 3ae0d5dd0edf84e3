/*
 * Searches registrants for the given query through ActivityFeedManager, passing the fragment's
 * mentionedUserIds, then posts the results to the main thread wrapped in a SetTopicsRunnable.
 */
package com.melvovio.app.modules.activityFeed1;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

class TopicsLoadRunnable implements Runnable {
    final ActivityFeedPostFragment fragment;
    final String query;

    TopicsLoadRunnable(ActivityFeedPostFragment fragment, String str) {
        this.fragment = fragment;
        this.query = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        List searchRegistrants = new ActivityFeedManager().searchRegistrants(this.fragment.getContext().getApplicationContext(), this.query, this.fragment.mentionedUserIds);
        // The main looper's Handler moves delivery of the search results back to the UI thread.
        new Handler(Looper.getMainLooper()).post(new SetTopicsRunnable(this, searchRegistrants));
    }
}
