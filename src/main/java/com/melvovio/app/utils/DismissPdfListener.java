/*
 * Handles the negative button of a PDF message dialog: it closes the dialog and tells the owning
 * PdfLoader's listener that loading finished. The listener is read at click time and skipped if
 * unset.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class DismissPdfListener implements MessageDialog.INegativeButtonClickListener {

    final PdfLoader owner;

    DismissPdfListener(PdfLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onNegativeClick(View view, MessageDialog dialog) {
        dialog.dismiss();
        if (owner.listener != null)
            owner.listener.onPdfLoadFinished();
    }
}
