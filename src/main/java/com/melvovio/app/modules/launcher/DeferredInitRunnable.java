package com.melvovio.app.modules.launcher;

class DeferredInitRunnable implements Runnable {
    final LauncherFragment2 launcher;

    DeferredInitRunnable(LauncherFragment2 launcherHost) {
        launcher = launcherHost;
    }

    @Override
    public void run() {
        com.melvovio.app.utils.AnalyticsTracker.INSTANCE.init(this.launcher.getActivity());
    }
}
