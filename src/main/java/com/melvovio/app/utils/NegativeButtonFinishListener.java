/*
 * Negative-button handler that dismisses the dialog and, when the stored context is an Activity,
 * also finishes that activity.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.melvovio.app.views.MessageDialog;

final class NegativeButtonFinishListener implements MessageDialog.INegativeButtonClickListener {
    final Context context;

    NegativeButtonFinishListener(Context context) {
        this.context = context;
    }

    @Override
    public void onNegativeClick(View v, MessageDialog dialog) {
        dialog.dismiss();

        // A non-activity context, such as the application context, gets only the dismiss.
        if(context instanceof Activity)
            ((Activity) context).finish();
    }
}
