/*
 * Negative-button handler that dismisses the MessageDialog, then passes the dialog's own context
 * to DeviceIds.handleDecline, so it keeps no state.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

final class DismissOnNegativeClickListener implements MessageDialog.INegativeButtonClickListener {
   @Override
   public void onNegativeClick(View view, MessageDialog messageDialog) {
      messageDialog.dismiss();
      DeviceIds.handleDecline(messageDialog.getContext());
   }
}
