/*
 * Runs updateNotificationBadge on the launcher held by the given LauncherReceiver, so the badge
 * refresh can be posted as a Runnable.
 */
package com.melvovio.app.modules.launcher;

class DelayedRefreshRunnable implements Runnable {
    final LauncherReceiver launcherReceiver;

    DelayedRefreshRunnable(LauncherReceiver launcherReceiver) {
        this.launcherReceiver = launcherReceiver;
    }

    @Override
    public void run() {
        launcherReceiver.launcher.updateNotificationBadge();
    }
}
