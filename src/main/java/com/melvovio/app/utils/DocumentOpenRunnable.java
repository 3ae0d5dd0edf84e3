/*
 * Defers a sync of the personal program at the given path until the runnable is executed, keeping
 * the context alive until then.
 */
package com.melvovio.app.utils;

import android.content.Context;

final class DocumentOpenRunnable implements Runnable {
    final Context context;
    final String path;

    DocumentOpenRunnable(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void run() {
        PersonalProgram.syncPersonalProgram(context, path);
    }
}
