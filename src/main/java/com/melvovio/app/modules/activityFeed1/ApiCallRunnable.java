/*
 * Holds the arguments of one post so it can be added away from the calling thread. run makes a new
 * ActivityFeedManager and passes addPost the context, the five strings in their order and the
 * callback.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

class ApiCallRunnable implements Runnable {
    final ActivityFeedPostFragment owner;
    final Context appContext;
    final String param1;
    final String param2;
    final String param3;
    final String param4;
    final String param5;
    final ActivityFeedManager.IResponseCallBack callback;

    ApiCallRunnable(ActivityFeedPostFragment owner, Context appContext, String p1, String p2, String p3, String p4, String p5, ActivityFeedManager.IResponseCallBack callback) {
        this.owner = owner;
        this.appContext = appContext;
        this.param1 = p1;
        this.param2 = p2;
        this.param3 = p3;
        this.param4 = p4;
        this.param5 = p5;
        this.callback = callback;
    }

    @Override
    public void run() {
        new ActivityFeedManager().addPost(appContext, param1, param2, param3, param4, param5, callback);
    }
}
