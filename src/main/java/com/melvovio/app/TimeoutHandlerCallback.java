/*
 * Handler callback that claims every message by returning true, so the Handler's own handleMessage
 * is never reached; the timeout object and activity it holds are not used.
 */
package com.melvovio.app;

import android.os.Handler;
import android.os.Message;

class TimeoutHandlerCallback implements Handler.Callback {
    final TCActivity.EventTimeoutObject timeoutObject;
    final TCActivity activity;

    TimeoutHandlerCallback(TCActivity.EventTimeoutObject timeoutObject, TCActivity activity) {
        this.timeoutObject = timeoutObject;
        this.activity = activity;
    }
    @Override
    public boolean handleMessage(Message message) {
        return true;
    }
}
