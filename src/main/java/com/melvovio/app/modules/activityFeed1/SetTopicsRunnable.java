package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.utils.ContentRecord;

import java.util.List;

/**
 * Runs on the main thread after a registrant search and shows the found people as @-mention
 * suggestions in the composer.
 */
class SetTopicsRunnable implements Runnable {
    final TopicsLoadRunnable task;
    final List<ContentRecord> registrants;

    SetTopicsRunnable(TopicsLoadRunnable task, List<ContentRecord> registrants) {
        this.task = task;
        this.registrants = registrants;
    }

    @Override
    public void run() {
        // The composer may have been closed while the search ran.
        if (!this.task.fragment.isAdded()) return;
        this.task.fragment.showSuggestions(this.registrants);
    }
}
