package com.melvovio.app.modules.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the launcher update broadcast and refreshes the badge of the module type it names
 * ("MODULE_TYPE_ID").
 */
class LauncherUpdateReceiver extends BroadcastReceiver {
    final LauncherFragment2 fragment;

    LauncherUpdateReceiver(LauncherFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherFragment2.onModuleUpdated(fragment, intent.getStringExtra("MODULE_TYPE_ID"));
    }
}
