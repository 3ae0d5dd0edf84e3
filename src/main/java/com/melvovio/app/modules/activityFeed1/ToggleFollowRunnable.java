/*
 * Holds one speaker record, an application context and a callback so that the follow toggle can
 * run on a new thread. run makes a new ActivityFeedManager and passes all three to
 * toggleSpeakerFollow.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import com.melvovio.app.utils.ContentRecord;

class ToggleFollowRunnable implements Runnable {
    final SelectSpeakerFragment.SpeakerAdapter adapter;
    final Context appContext;
    final ContentRecord speaker;
    final ActivityFeedManager.IResponseCallBack callback;

    ToggleFollowRunnable(SelectSpeakerFragment.SpeakerAdapter adapter, Context appContext, ContentRecord speaker, ActivityFeedManager.IResponseCallBack callback) {
        this.adapter = adapter;
        this.appContext = appContext;
        this.speaker = speaker;
        this.callback = callback;
    }

    @Override
    public void run() {
        ActivityFeedManager feedManager = new ActivityFeedManager();
        feedManager.toggleSpeakerFollow(appContext, speaker, callback);
    }
}
