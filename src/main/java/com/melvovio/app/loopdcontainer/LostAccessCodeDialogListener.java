/*
 * Positive-button handler for message dialogs on the lost-access-code screen. It always dismisses
 * the dialog and also finishes the activity when constructed with finishOnConfirm set.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class LostAccessCodeDialogListener implements MessageDialog.IPositiveButtonClickListener {
    final LoopdLostAccessCodeActivity activity;
    final boolean finishOnConfirm;

    LostAccessCodeDialogListener(LoopdLostAccessCodeActivity activity, boolean finishOnConfirm) {
        this.activity = activity;
        this.finishOnConfirm = finishOnConfirm;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog dialog) {
        dialog.dismiss();
        if( finishOnConfirm ) {
            activity.finish();
        }
    }
}
