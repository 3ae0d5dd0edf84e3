/*
 * Links a search task's lifecycle to the loading dialog of the host that the SearchQueryListener
 * holds. The dialog is shown when the task starts and dismissed when it finishes or fails, and
 * finishing also reloads the registrant list. Each step checks the dialog for null and for its
 * showing state, so it is never shown or dismissed twice.
 */
package com.melvovio.app.modules.checkin;

import com.melvovio.app.tasks.ITaskListener;

class ProgressDialogListener implements ITaskListener {
    final SearchQueryListener listener;

    ProgressDialogListener(SearchQueryListener scanButtonListener) {
        listener = scanButtonListener;
    }

    @Override
    public void onTaskStarted() {
        if (listener.host.loadingDialog != null
                && !listener.host.loadingDialog.isShowing()) {
            listener.host.loadingDialog.show();
        }
    }

    @Override
    public void onTaskFinished() {
        if (listener.host.loadingDialog != null
                && listener.host.loadingDialog.isShowing()) {
            listener.host.loadingDialog.dismiss();
        }

        // The results are shown only after a successful search; on failure the dialog is just
        // dismissed.
        listener.host.loadRegistrants();
    }

    @Override
    public void onTaskFailed(String errorMessageKey) {
        if (listener.host.loadingDialog != null
                && listener.host.loadingDialog.isShowing()) {
            listener.host.loadingDialog.dismiss();
        }
    }
}
