package com.melvovio.app.modules.checkin;

import com.melvovio.app.tasks.ITaskListener;

class ProgressDialogListener implements ITaskListener {
    final ScanButtonListener listener;

    ProgressDialogListener(ScanButtonListener scanButtonListener) {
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

        // Checkout-all starts only after a successful task; on failure the dialog is just
        // dismissed.
        listener.host.startCheckoutAll();
    }

    @Override
    public void onTaskFailed(String errorMessageKey) {
        if (listener.host.loadingDialog != null
                && listener.host.loadingDialog.isShowing()) {
            listener.host.loadingDialog.dismiss();
        }
    }
}
