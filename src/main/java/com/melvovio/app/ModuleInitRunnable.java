package com.melvovio.app;

import com.melvovio.app.modules.setup.ModuleSetup;

/**
 * Runs module setup against the fragment's activity; meant to be run off the main thread.
 */
class ModuleInitRunnable implements Runnable {
    final NotificationListFragment fragment;

    ModuleInitRunnable(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ModuleSetup.initialize(this.fragment.getActivity());
    }
}
