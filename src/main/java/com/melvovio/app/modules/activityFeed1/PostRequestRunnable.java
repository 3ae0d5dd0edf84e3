/*
 * Runnable that sends one comment, made of a post id and its text, through a new
 * ActivityFeedManager and passes the supplied callback on so the caller hears the outcome.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

class PostRequestRunnable implements Runnable {
    final ActivityFeedPostFragment fragment;
    final Context context;
    final String postId;
    final String text;
    final ActivityFeedManager.IResponseCallBack callback;

    PostRequestRunnable(ActivityFeedPostFragment postFragment, Context context, String str, String str2, ActivityFeedManager.IResponseCallBack responseCallback) {
        this.fragment = postFragment;
        this.context = context;
        this.postId = str;
        this.text = str2;
        this.callback = responseCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        new ActivityFeedManager().addComment(this.context, this.postId, this.text, this.callback);
    }
}
