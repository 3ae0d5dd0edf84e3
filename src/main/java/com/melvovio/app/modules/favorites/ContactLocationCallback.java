/*
 * Negative-button handler for a MessageDialog that dismisses the dialog and then has the host show
 * its email dialog, using the dismissed dialog's context.
 */
package com.melvovio.app.modules.favorites;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class ContactLocationCallback implements MessageDialog.INegativeButtonClickListener {
    final FavoritesHost host;

    ContactLocationCallback(FavoritesHost host) {
        this.host = host;
    }

    @Override
    public void onNegativeClick(View caller, MessageDialog dialog) {
        dialog.dismiss();
        host.showEmailDialog(dialog.getContext());
    }
}
