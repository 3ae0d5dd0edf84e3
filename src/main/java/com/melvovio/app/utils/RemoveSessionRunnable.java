package com.melvovio.app.utils;

import android.content.Context;

/**
 * Removes an entry from the user's personal programme on the server ("myprogram/remove").
 */
class RemoveSessionRunnable extends AddSessionRunnable {

    RemoveSessionRunnable(Context context, String sessionId, String sessionObject, String eventId) {
        super(context, sessionId, sessionObject, eventId, "myprogram/remove");
    }
}
