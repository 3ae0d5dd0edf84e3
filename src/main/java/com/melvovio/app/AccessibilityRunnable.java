/*
 * Runnable that, when run, marks the given view as important for accessibility; the fragment it
 * holds is not used by run.
 */
package com.melvovio.app;

import android.view.View;

class AccessibilityRunnable implements Runnable {
    final EventTabsFragment fragment;
    final View view;
    AccessibilityRunnable(EventTabsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }
    @Override
    public void run() {
        this.view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
