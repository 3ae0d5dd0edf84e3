/*
 * Runnable that passes the application context and a non-blank string to PushUtil.onTokenReceived;
 * blank values are dropped without a call.
 */
package com.melvovio.app.utils;

import com.melvovio.app.TCApplication;

class ContextCallbackTask implements Runnable {
    final PushUtil callback;
    final String value;

    ContextCallbackTask(PushUtil callback, String value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        if (!StringUtils.isBlank(value)) {
            callback.onTokenReceived(TCApplication.getInstance().getApplicationContext(), value);
        }
    }
}
