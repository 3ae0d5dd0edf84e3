/*
 * Negative-button handler for a MessageDialog. It closes the dialog first, then clears the
 * ConfirmHandler's selection by setting its selected id to an empty string.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class ClearSelectionClickListener implements MessageDialog.INegativeButtonClickListener {
	final ConfirmHandler host;

	ClearSelectionClickListener(final ConfirmHandler owner) {
		host = owner;
	}

	@Override
	public void onNegativeClick(final View v, final MessageDialog dialog) {
		dialog.dismiss();
		host.setSelectedId("");
	}
}
