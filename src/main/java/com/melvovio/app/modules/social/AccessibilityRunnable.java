/*
 * Runnable that, when run, sets its stored view's accessibility importance to yes, so
 * accessibility services will report that view.
 */
package com.melvovio.app.modules.social;

import android.view.View;

class AccessibilityRunnable implements Runnable {
    final NewsTabsFragment owner;
    final View view;

    AccessibilityRunnable(NewsTabsFragment newsTabsFragment, View view) {
        this.owner=newsTabsFragment;
        this.view = view;
    }

    @Override
    public void run() {
        view.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
