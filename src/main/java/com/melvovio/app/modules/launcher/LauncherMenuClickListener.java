/*
 * Forwards a click to the launcher's options-item handling, as if its notification menu item had
 * been selected.
 */
package com.melvovio.app.modules.launcher;

import android.view.View;

class LauncherMenuClickListener implements View.OnClickListener {
    final BaseLauncher launcher;

    LauncherMenuClickListener(BaseLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        launcher.onOptionsItemSelected(launcher.notificationMenuItem);
    }
}
