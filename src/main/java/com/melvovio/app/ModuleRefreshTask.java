package com.melvovio.app;

import com.melvovio.app.modules.data.ModuleDataStore;

/**
 * {@link Runnable} that calls {@link ModuleDataStore#clearModule} for the
 * owner's module id.
 */
class ModuleRefreshTask implements Runnable {

    /**
     * Supplies the module id whose cached data is cleared.
     */
    final NotificationClickFragment owner;

    ModuleRefreshTask(NotificationClickFragment activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        // Reads the module id when the task runs, not when it is created.
        ModuleDataStore.clearModule(this.owner.getModuleId());
    }
}
