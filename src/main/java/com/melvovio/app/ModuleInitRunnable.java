package com.melvovio.app;

import com.melvovio.app.utils.AnalyticsTracker;

/**
 * Sets up the event's analytics against the fragment's activity; meant to be run off the main thread.
 */
class ModuleInitRunnable implements Runnable {
    final NotificationListFragment fragment;

    ModuleInitRunnable(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AnalyticsTracker.INSTANCE.init(this.fragment.getActivity());
    }
}
