/*
 * Saves the dialog's input text as the device id through DeviceIds, then dismisses the dialog,
 * when its positive button is clicked.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

final class PositiveClickListener implements MessageDialog.IPositiveButtonClickListener {
    @Override
    public void onPositiveClick(final View button, final MessageDialog dialog) {
        DeviceIds.setDeviceId(button.getContext(), dialog.getInputText());
        dialog.dismiss();
    }
}
