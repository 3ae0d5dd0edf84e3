/*
 * Closes the dialog whose negative button was pressed and shows the given EmailDialog again, so
 * declining the prompt returns to email entry.
 */
package com.melvovio.app.modules.favorites2;

import android.view.View;

import com.melvovio.app.views.MessageDialog;
import com.melvovio.app.views.MessageDialog.INegativeButtonClickListener;

class ReopenDialogListener implements INegativeButtonClickListener {

    final EmailDialog dialog;

    ReopenDialogListener(EmailDialog aDialog) {
        dialog = aDialog;
    };

    @Override
    public void onNegativeClick(final View view, final MessageDialog originDialog) {
        originDialog.dismiss();
        dialog.show();
    }
}
