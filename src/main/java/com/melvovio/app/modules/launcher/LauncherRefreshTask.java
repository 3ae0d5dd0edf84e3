/*
 * Runnable that registers push notifications for the current event under the app id, then syncs
 * agenda meetings when online. Both steps use the launcher's application context.
 */
package com.melvovio.app.modules.launcher;

import com.melvovio.app.modules.agenda.FavoritesFragment;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.PushUtil;

class LauncherRefreshTask implements Runnable {
    final BaseLauncher launcher;
    
    LauncherRefreshTask(final BaseLauncher baseLauncherArg) {
        super();
        this.launcher = baseLauncherArg;
    }
    
    @Override
    public void run() {
        // The event id is read when the task runs, not when it is created, so it follows the
        // session's event at that moment.
        PushUtil.registerPushForEvent(launcher.getApplicationContext(), AppConfig.appId,
                EventSession.getInstance().getEventId());
        FavoritesFragment agendamanager = new FavoritesFragment(launcher.getApplicationContext());
        agendamanager.fetchMeetings(launcher.getApplicationContext());
    }
}
