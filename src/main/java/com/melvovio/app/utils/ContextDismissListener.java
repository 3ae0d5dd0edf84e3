/*
 * Negative-button handler for MessageDialog: it dismisses the dialog first, then calls
 * DeviceIds.handleDeclineWithMessage with the context given at construction and an empty string.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.view.View;

import com.melvovio.app.views.MessageDialog;

final class ContextDismissListener implements MessageDialog.INegativeButtonClickListener {
	final Context context;

	ContextDismissListener(Context context) {
		this.context = context;
	}

	@Override
	public void onNegativeClick(View view, MessageDialog messageDialog) {
		messageDialog.dismiss();
		DeviceIds.handleDeclineWithMessage(this.context, "");
	}
}
