/*
 * Handles the dialog's cancel button by dismissing the dialog and finishing the activity that
 * exists only to host it.
 */
package com.melvovio.app.receiver;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class NewMessageNegativeListener implements MessageDialog.INegativeButtonClickListener {

	final NewMessageActivity activity;

	NewMessageNegativeListener(NewMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNegativeClick(View v, MessageDialog messageDialog) {
		messageDialog.dismiss();
		activity.finish();
	}

}
