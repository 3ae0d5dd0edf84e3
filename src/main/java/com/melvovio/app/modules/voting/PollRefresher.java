package com.melvovio.app.modules.voting;

import android.app.Activity;

import com.melvovio.app.modules.activityFeed1.ActivityFeedFragment;

/**
 * Refreshes the live-poll strip of the activity feed: the active polls are read again from the
 * votingpolls table (their schedule windows move with the clock) on the feed's UI thread.
 */
public class PollRefresher {

    private final ActivityFeedFragment fragment;

    public PollRefresher(ActivityFeedFragment fragment) {
        this.fragment = fragment;
    }

    public void refresh() {
        Activity activity = this.fragment.getActivity();
        if (activity == null || !this.fragment.isAdded())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded())
                    fragment.refreshPolls();
            }
        });
    }
}
