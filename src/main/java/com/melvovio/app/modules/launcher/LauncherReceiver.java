package com.melvovio.app.modules.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LauncherReceiver extends BroadcastReceiver {
    final BaseLauncher launcher;

    LauncherReceiver(BaseLauncher baseLauncher) {
        launcher = baseLauncher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        launcher.runOnUiThread(new DelayedRefreshRunnable(this));
    }
}
