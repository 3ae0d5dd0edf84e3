/*
 * When run, asks the owning post fragment to check the camera permission, nothing more.
 */
package com.melvovio.app.modules.activityFeed1;

class RefreshRunnable implements Runnable{

    final ActivityFeedPostFragment owner;

    RefreshRunnable(ActivityFeedPostFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.checkCameraPermission();
    }
}
