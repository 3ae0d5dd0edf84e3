/*
 * Passes a ProgressCallback's events to a CheckinListFragment, reading host.loadingDialog on every
 * call, so a dialog set later is still used. The isShowing guards make repeated start or finish
 * calls harmless.
 */
package com.melvovio.app.modules.checkin;

import android.app.ProgressDialog;

import com.melvovio.app.callback.ProgressCallback;

/**
 * Shows the host's loading dialog while work runs and reloads the attendees when it finishes.
 */
class CheckInProgressListener implements ProgressCallback {
    final CheckinListFragment host;

    CheckInProgressListener(CheckinListFragment host) {
        this.host = host;
    }

    @Override
    public void onStart() {
        ProgressDialog loadingDialog = host.loadingDialog;
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            host.loadingDialog.show();
        }
    }

    @Override
    public void onFinish() {
        ProgressDialog loadingDialog = host.loadingDialog;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            host.loadingDialog.dismiss();
        }
        host.loadAttendees();
    }

    @Override
    public void onError(String message) {
        // An error only hides the dialog; unlike onFinish, it does not reload the attendees.
        ProgressDialog loadingDialog = host.loadingDialog;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            host.loadingDialog.dismiss();
        }
    }
}
