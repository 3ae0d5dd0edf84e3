/*
 * Negative-button handler for a message dialog: it dismisses the dialog and hides the agenda
 * fragment's progress indicator, and does nothing when the dialog reference is null.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class CancelDialogListener implements MessageDialog.INegativeButtonClickListener {
    final AgendaFragment adapter;

    CancelDialogListener(AgendaFragment agendaAdapter) {
        adapter = agendaAdapter;
    }

    @Override
    public void onNegativeClick(View view, MessageDialog messageBuilderDialog) {
        if (messageBuilderDialog != null) {
            messageBuilderDialog.dismiss();
            adapter.hideProgress();
        }
    }
}
