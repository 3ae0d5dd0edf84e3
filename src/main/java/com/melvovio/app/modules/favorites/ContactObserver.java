/*
 * Positive-button handler for a MessageDialog that reads the typed email and passes it, with the
 * clicked view's context, to the host's sendConfirmationEmail. It dismisses the dialog only after
 * that.
 */
package com.melvovio.app.modules.favorites;

import android.content.Context;
import android.view.View;

import com.melvovio.app.views.MessageDialog;

class ContactObserver implements MessageDialog.IPositiveButtonClickListener {
    final FavoritesHost host;

    ContactObserver(FavoritesHost host) {
        this.host = host;
    }

    @Override
    public void onPositiveClick(View caller, MessageDialog dialog) {
        final String email = dialog.getInputText();

        final Context context = caller.getContext();

        host.sendConfirmationEmail(context, email);

        dialog.dismiss();
    }
}
