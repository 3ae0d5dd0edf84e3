/*
 * Handles a MessageDialog's negative button by dismissing the dialog and then telling the owning
 * ConfirmHandler to cancel, using the dialog's context.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class NegativeClickListener implements MessageDialog.INegativeButtonClickListener {
    final ConfirmHandler owner;

    NegativeClickListener(ConfirmHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onNegativeClick(View v, MessageDialog dlg) {
        dlg.dismiss();
        owner.onCancel(dlg.getContext());
    }
}
