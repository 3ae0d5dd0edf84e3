/*
 * Runnable that calls lockDrawerPanel on the drawer given at construction; it holds no other
 * state.
 */
package com.melvovio.app.modules.launcher;

class LauncherDrawerRefreshTask implements Runnable {
    final LauncherDrawer drawer;
    LauncherDrawerRefreshTask(final LauncherDrawer launcherDrawerArg) { super(); this.drawer = launcherDrawerArg; }
    @Override
    public void run() {
        drawer.lockDrawerPanel();
    }
}
