/*
 * Confirms a registration prompt. It closes the dialog, removes the first listed record as a
 * session entry through PersonalProgram2, then starts the "register" request with the given
 * handlers and progress dialog.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.melvovio.app.views.MessageDialog;

import java.util.List;

class RegisterPositiveListener implements MessageDialog.IPositiveButtonClickListener {

    final PersonalProgram2 registrar;
    final List metaList;
    final Handler handler;
    final Handler registerHandler;
    final ProgressDialog dialog;

    RegisterPositiveListener(PersonalProgram2 registrar, List metaList, Handler handler, Handler registerHandler, ProgressDialog dialog) {
        this.registrar = registrar;
        this.metaList = metaList;
        this.handler = handler;
        this.registerHandler = registerHandler;
        this.dialog = dialog;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog dlg) {
        dlg.dismiss();

        //remove session from registerlist
        registrar.deleteEntry(((ContentRecord) metaList.get(0)).getText("id"), "session");
        registrar.startRequest("register", handler, registerHandler, dialog);
    }
}
