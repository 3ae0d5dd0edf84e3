/*
 * Sets the parent of the view reached through the owning DelayedUiThread back to a transparent
 * background.
 */
package com.melvovio.app.modules.checkin;

import android.graphics.Color;
import android.view.View;

class ClearHighlightTask implements Runnable {

    final DelayedUiThread owner;

    ClearHighlightTask(DelayedUiThread _outer) {
        owner = _outer;
    }

    @Override
    public void run() {
        ((View)owner.owner.view.getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

}
