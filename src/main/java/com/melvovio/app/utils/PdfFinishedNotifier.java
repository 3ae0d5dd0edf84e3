/*
 * When run, tells the owning ProgramLoadTask's listener that loading finished. The listener is
 * read at run time and skipped if unset.
 */
package com.melvovio.app.utils;

class PdfFinishedNotifier implements Runnable {
    final ProgramLoadTask owner;

    PdfFinishedNotifier(ProgramLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null)
            owner.listener.onFinished();
    }
}
