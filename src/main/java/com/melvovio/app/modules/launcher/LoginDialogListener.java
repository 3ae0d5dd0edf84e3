package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.view.View;

import com.melvovio.app.views.MessageDialog;

/**
 * Positive button of the "are you sure" logout question: closes the dialog and logs out.
 */
class LoginDialogListener implements MessageDialog.IPositiveButtonClickListener {
    final BaseLauncher launcher;
    final Activity activity;

    LoginDialogListener(BaseLauncher launcher, Activity activity) {
        this.launcher = launcher;
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog dialog) {
        dialog.dismiss();
        launcher.logout(activity);
    }
}
