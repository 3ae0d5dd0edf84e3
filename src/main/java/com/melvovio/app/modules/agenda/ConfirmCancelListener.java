/*
 * Handles a confirmation dialog's negative button: it closes the dialog, clears the one-element
 * selection flag shared with the code that created it, and tells the agenda store the action was
 * dismissed; a null dialog changes nothing.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class ConfirmCancelListener implements MessageDialog.INegativeButtonClickListener {
    ConfirmCancelListener(AgendaAdapter delegate, boolean[] selection) {
        this.delegate = delegate;
        this.selection = selection;
    }
    final AgendaAdapter delegate;
    final boolean[] selection;

    @Override
    public void onNegativeClick(View v, MessageDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
            selection[0] =false;
            delegate.agendaStore.onDismissed();
        }
    }
}
