/*
 * Broadcast receiver that ignores every broadcast; it holds the fragment it was created for but
 * never uses it.
 */
package com.melvovio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoOpReceiver extends BroadcastReceiver {
    final BaseFragment fragment;

    NoOpReceiver(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent receiverIntent) {
    }
}
