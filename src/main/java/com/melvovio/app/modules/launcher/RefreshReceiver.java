package com.melvovio.app.modules.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
    final LauncherFragment launcher;

    RefreshReceiver(LauncherFragment LauncherFragment) {
        launcher = LauncherFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.launcher.refreshInboxLabel();
    }
}
