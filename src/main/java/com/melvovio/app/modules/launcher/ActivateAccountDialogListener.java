/*
 * Positive-button handler for a dialog on the account activation screen. It always dismisses the
 * dialog, and calls goToLogin only when built with finishOnDismiss true.
 */
package com.melvovio.app.modules.launcher;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class ActivateAccountDialogListener implements MessageDialog.IPositiveButtonClickListener {
    final ActivateAccountActivity activity;
    /**
     * Fixed for each instance; false leaves the user on the activation screen after the dialog
     * closes.
     */
    final boolean finishOnDismiss;

    ActivateAccountDialogListener(final ActivateAccountActivity activityArg, final boolean finishOnDismissArg) {
        super();
        this.activity = activityArg;
        this.finishOnDismiss = finishOnDismissArg;
    }

    @Override
    public void onPositiveClick(View arg0, MessageDialog d) {
        d.dismiss();
        if (finishOnDismiss) {
            activity.goToLogin();
        }
    }
}
