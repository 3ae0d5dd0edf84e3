/*
 * Positive-button handler for a launcher message dialog. It dismisses the dialog, sets the
 * launcher's offlineAllowed flag, then calls logoutToSplash.
 */
package com.melvovio.app.modules.launcher;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class LauncherDialogListener implements MessageDialog.IPositiveButtonClickListener {
    final BaseLauncher launcher;
    
    LauncherDialogListener(final BaseLauncher baseLauncherArg) {
        super();
        this.launcher = baseLauncherArg;
    }
    
    @Override
    public void onPositiveClick(View arg0, MessageDialog d) {
        d.dismiss();
        // Set before logoutToSplash, so that call already sees the flag as true.
        launcher.offlineAllowed = true;
        launcher.logoutToSplash();
    }
}
