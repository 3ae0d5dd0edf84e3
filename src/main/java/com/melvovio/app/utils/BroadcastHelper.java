/*
 * Reads the build type from an integer resource of the application instance and wraps
 * LocalBroadcastManager for sending, registering and unregistering broadcasts inside the app
 * process. Each broadcast carries the sender's package name under the "package" extra, added after
 * the extras from the given bundle, so a bundle entry with that key is overwritten. The sending,
 * registering and unregistering methods do nothing when the context is null.
 */
package com.melvovio.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.melvovio.app.TCApplication;
import com.melvovio.deutschepostag36783.R;

public class BroadcastHelper {
    /**
     * Build type 1 counts as a test build and 0 as production, so any other value is neither.
     */
    public static boolean isTestBuild() {
        return 1 == TCApplication.getInstance().getResources()
                .getInteger(R.integer.buildType);
    }

    public static boolean isProductionBuild() {
        return TCApplication.getInstance().getResources()
                .getInteger(R.integer.buildType) == 0;
    }

    public static void sendBroadcast(Context context, final String action,
                                     Bundle data) {
        if (context == null)
            return;
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra("package", context.getPackageName());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerReceiver(Context context, final String action, final BroadcastReceiver receiver) {
        if (context == null)
            return;
        IntentFilter intentFilter = new IntentFilter(action);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver,intentFilter);
    }

    public static void unregisterReceiver(Context context, final BroadcastReceiver receiver) {
        if (context == null)
            return;
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
