/*
 * On a positive click, passes the dialog's input text and the view's context to the
 * ConfirmHandler, then dismisses the dialog.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class PositiveClickListener2 implements MessageDialog.IPositiveButtonClickListener {
    final ConfirmHandler callback;

    PositiveClickListener2(ConfirmHandler handler) {
        this.callback = handler;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog messageDialog) {
        this.callback.onConfirm(v.getContext(), messageDialog.getInputText());
        messageDialog.dismiss();
    }
}
