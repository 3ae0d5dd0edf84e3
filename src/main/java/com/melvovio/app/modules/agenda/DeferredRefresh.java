package com.melvovio.app.modules.agenda;

/**
 * Posted to refresh the owner later. The force flag has no effect beyond refresh().
 */
class DeferredRefresh implements Runnable {
    final ScanButtonListener owner;
    final boolean force;

    DeferredRefresh(ScanButtonListener owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void run() {
        owner.refresh();
        if (force) {
        }
    }
}
