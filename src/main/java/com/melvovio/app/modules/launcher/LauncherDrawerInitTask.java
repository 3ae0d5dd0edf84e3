/*
 * Initialises ContactObserver with the drawer's application when run, so this setup can be posted
 * or scheduled as a Runnable.
 */
package com.melvovio.app.modules.launcher;

import com.melvovio.app.modules.contacts.ContactObserver;

class LauncherDrawerInitTask implements Runnable {
    final LauncherDrawer drawer;


    LauncherDrawerInitTask(LauncherDrawer launcherDrawer) {
        this.drawer = launcherDrawer;
    }

    @Override
    public void run() {
        ContactObserver.init(drawer.getApplication());
    }
}
