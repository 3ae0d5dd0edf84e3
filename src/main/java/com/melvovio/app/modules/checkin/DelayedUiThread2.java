/*
 * Waits two seconds on its own thread, then posts ClearHighlightRunnable to the UI thread through
 * the owner's activity; the post is skipped when that activity is null or the task has no view.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;

class DelayedUiThread2 extends Thread { final HighlightScanCallback task;
    DelayedUiThread2(HighlightScanCallback task) { this.task = task; }

    @Override
    public void run() {

        try {
            // sleep for 2 seconds
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }

        // The activity is looked up after the wait because the fragment may be detached by then;
        // getActivity then returns null and nothing is posted.
        Activity uiThread = task.listener.owner.getActivity();
        if (uiThread != null && task.view != null) {
            uiThread.runOnUiThread(new ClearHighlightRunnable(this));

        }
    }
}
