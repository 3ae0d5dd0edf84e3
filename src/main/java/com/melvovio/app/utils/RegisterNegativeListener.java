/*
 * Cancels a registration prompt. It closes the message dialog, and the progress dialog too if it
 * exists and is still showing; no request is sent.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.view.View;

import com.melvovio.app.views.MessageDialog;

class RegisterNegativeListener implements MessageDialog.INegativeButtonClickListener {

    final PersonalProgram2 registrar;
    final ProgressDialog dialog;

    RegisterNegativeListener(PersonalProgram2 registrar, ProgressDialog dialog) {
        this.registrar = registrar;
        this.dialog = dialog;
    }

    @Override
    public void onNegativeClick(View arg0, MessageDialog dlg) {
        dlg.dismiss();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
