package com.melvovio.app.modules.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
    final LauncherFragment2 launcher;

    RefreshReceiver(LauncherFragment2 LauncherFragment2) {
        launcher = LauncherFragment2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.launcher.refreshInboxLabel();
    }
}
