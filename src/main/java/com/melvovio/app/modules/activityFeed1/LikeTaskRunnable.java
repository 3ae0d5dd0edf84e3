/*
 * Toggles the like on one record for ActivityFeedDetailFragment: each run builds a fresh
 * ActivityFeedManager and passes it the stored context, record and callback, which gets the
 * result; the owner field is unread.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import com.melvovio.app.utils.ContentRecord;

class LikeTaskRunnable implements Runnable{

    final ActivityFeedDetailFragment owner;
    final Context context;
    final ContentRecord item;
    final ActivityFeedManager.IResponseCallBack callback;

    LikeTaskRunnable(ActivityFeedDetailFragment owner,Context context, ContentRecord item, ActivityFeedManager.IResponseCallBack cb) {
        this.owner = owner;
        this.context = context;
        this.item = item;
        this.callback = cb;
    }
    @Override
    public void run() {
        new ActivityFeedManager().toggleLike(context, item, callback);
    }
}
