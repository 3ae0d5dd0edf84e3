/*
 * Makes the background transparent on the parent of the view held by the owner's task.
 */
package com.melvovio.app.modules.checkin;

import android.graphics.Color;
import android.view.View;

class ClearHighlightRunnable implements Runnable {

    final DelayedUiThread2 owner;

    ClearHighlightRunnable(DelayedUiThread2 _outer) {
        owner = _outer;
    }

    @Override
    public void run() {
        ((View)owner.task.view.getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

}
