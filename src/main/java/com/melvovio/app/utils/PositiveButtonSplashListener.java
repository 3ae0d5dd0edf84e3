/*
 * Positive-button handler that dismisses the dialog, finishes the stored context if it is an
 * Activity, and then starts the Splash activity.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.Splash;
import com.melvovio.app.views.MessageDialog;

final class PositiveButtonSplashListener implements MessageDialog.IPositiveButtonClickListener {
    final Context context;

    PositiveButtonSplashListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog dialog) {
        dialog.dismiss();

        if(context instanceof Activity)
            ((Activity) context).finish();

        // This runs after finish() in the same call, so Splash is started from the activity that
        // is being closed.
        context.startActivity(new Intent(context, Splash.class));
    }
}
