package com.melvovio.app.modules.launcher;

class DeferredInitRunnable implements Runnable {
    final LauncherHost launcher;

    DeferredInitRunnable(LauncherHost launcherHost) {
        launcher = launcherHost;
    }

    @Override
    public void run() {
        com.melvovio.app.modules.extras.ModuleHelper.initialize(this.launcher.getActivity());
    }
}
