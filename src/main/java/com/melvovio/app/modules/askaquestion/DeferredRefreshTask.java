package com.melvovio.app.modules.askaquestion;

class DeferredRefreshTask implements Runnable {
    final AskQuestionAdapter owner;
    final boolean forceReload;

    DeferredRefreshTask(AskQuestionAdapter owner, boolean forceRelaod) {
        this.owner = owner;
        this.forceReload = forceRelaod;
    }

    /**
     * Data is refreshed first so the pending position refers to the updated list before
     * scrolling to it.
     */
    @Override
    public void run() {
        owner.notifyDataSetChanged();

        if (forceReload) {
            owner.recyclerView.scrollToPosition(owner.pendingLoadPosition);
        }
    }
}
