/*
 * Bridges the manual-code dialog back to the scan screen: its OK click dismisses the dialog, then
 * passes the typed text to QrScanFragment.returnScanResult as the scan result.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class CodeSubmitListener implements
        MessageDialog.IPositiveButtonClickListener {
        final QrScanFragment owner;

        CodeSubmitListener(QrScanFragment owner) {
                this.owner = owner;
        }

        @Override
        public void onPositiveClick(View button, MessageDialog dialog) {
                dialog.dismiss();
                this.owner.returnScanResult(dialog.getInputText());
        }
}
