/*
 * Background body of loadPersonalProgram: downloads the programme, checks notifications through
 * PersonalProgram2, then posts PdfFinishedNotifier to the UI thread.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;

final class ProgramLoadTask implements Runnable {

    final Context context;
    /**
     * Holds the event id passed in by loadPersonalProgram.
     */
    final String sessionId;
    final PersonalProgram.onFinishedListener listener;

    ProgramLoadTask(Context context, String sessionId, PersonalProgram.onFinishedListener listener) {
        this.context = context;
        this.sessionId = sessionId;
        this.listener = listener;
    }

    @Override
    public void run() {
        PersonalProgram.syncPersonalProgram(context, sessionId);
        // The context must be an Activity for the UI post. With a null context nothing is posted.
        if (context != null) {
            final PersonalProgram2 pp2 = new PersonalProgram2();
            pp2.verifyNotifications(context, sessionId);
            ((Activity) context).runOnUiThread(new PdfFinishedNotifier(this));
        }
    }
}
