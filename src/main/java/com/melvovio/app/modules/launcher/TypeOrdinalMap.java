package com.melvovio.app.modules.launcher;

import com.melvovio.app.utils.LauncherUtil;

/**
 * Brings the module name to type id map up to date for the launcher's data: "sessions" becomes
 * 107 when the new agenda module is enabled, else 10. Runs off the main thread.
 */
class TypeOrdinalMap implements Runnable {
    final BaseLauncher launcher;

    TypeOrdinalMap(BaseLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        synchronized (LauncherUtil.moduleNameToId) {
            LauncherUtil.addSessionsId(LauncherUtil.moduleNameToId);
        }
    }
}
