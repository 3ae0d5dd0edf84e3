/*
 * Wraps one IResponseCallBack call as a Runnable so it can be posted; when run it passes the two
 * stored objects to onResult, and the stored service is not read.
 */
package com.melvovio.app.modules.activityFeed1;

class CallbackRunnable implements Runnable{

    final ActivityFeedManager service;
    final ActivityFeedManager.IResponseCallBack callback;
    final Object first;
    final Object second;

    CallbackRunnable(ActivityFeedManager service, ActivityFeedManager.IResponseCallBack callback, Object first, Object second) {
        this.service = service;
        this.callback = callback;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        callback.onResult(first, second);
    }
}
