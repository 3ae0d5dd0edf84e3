/*
 * Runnable that delivers an event timeout. It calls onEventTimeout with the key on the activity
 * stored in the timeout object, not on its own activity field. It then reports that event and key
 * as finished to TimeoutTracker and logs the key.
 */
package com.melvovio.app;

import com.melvovio.app.utils.AppConfig.Dev;
import com.melvovio.app.utils.timeout.TimeoutTracker;

class EventTimeoutRunnable implements Runnable {
    final TCActivity.EventTimeoutObject timeoutObject;
    final TCActivity activity;

    EventTimeoutRunnable(TCActivity.EventTimeoutObject timeoutObject, TCActivity activity) {
        this.timeoutObject = timeoutObject;
        this.activity = activity;
    }

    @Override
    public void run() {
        // the activity that owns the timeout object
        TCActivity tCActivity = this.timeoutObject.activity;
        tCActivity.onEventTimeout(this.timeoutObject.key);
        TimeoutTracker.finish(this.timeoutObject.eventId, this.timeoutObject.key);
        Dev.logTagged("FRD_TIMEOUT TIME FINISH", this.timeoutObject.key);
    }
}
