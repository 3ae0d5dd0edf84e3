package com.melvovio.app.modules.agenda;

/**
 * Posted to refresh the owner later. The force flag has no effect beyond the refresh.
 */
class DeferredRefresh implements Runnable {
    final AgendaAdapter owner;
    final boolean force;

    DeferredRefresh(AgendaAdapter owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void run() {
        owner.notifyDataSetChanged();
        if (force) {
        }
    }
}
