/*
 * When run, asks the owning post fragment to check the gallery permission, nothing more.
 */
package com.melvovio.app.modules.activityFeed1;

class SyncRunnable implements Runnable {

    final ActivityFeedPostFragment owner;

    SyncRunnable(ActivityFeedPostFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.checkGalleryPermission();
    }
}
