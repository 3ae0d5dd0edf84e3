/*
 * Wraps one deferred call: run creates an ActivityFeedManager and passes the stored context,
 * parameter record and callback to toggleTopicSubscription, which reports back through that
 * callback.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import com.melvovio.app.utils.ContentRecord;

class SharePostRunnable implements Runnable {

    final SelectTopicFragment.TopicAdapter adapter;
    final Context context;
    final ContentRecord params;
    final ActivityFeedManager.IResponseCallBack callback;

    SharePostRunnable(SelectTopicFragment.TopicAdapter adapter, Context context, ContentRecord params, ActivityFeedManager.IResponseCallBack callback) {
        this.adapter = adapter;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A new manager is built on every run, so no manager instance is shared between runs.
        ActivityFeedManager activityFeedManager = new ActivityFeedManager();
        activityFeedManager.toggleTopicSubscription(context, params, callback);
    }

}
