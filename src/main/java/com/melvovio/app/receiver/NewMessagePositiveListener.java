/*
 * Handles the dialog's OK button by dismissing the dialog and opening BaseActivity on the message
 * detail screen for the stored record's id, with a localized title. It then finishes the activity
 * that hosted the dialog.
 */
package com.melvovio.app.receiver;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.views.MessageDialog;

class NewMessagePositiveListener implements MessageDialog.IPositiveButtonClickListener {

	final NewMessageActivity activity;
	final ContentRecord item;

	NewMessagePositiveListener(NewMessageActivity activity, ContentRecord item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onPositiveClick(View v, MessageDialog messageDialog) {

		messageDialog.dismiss();
		
		Intent i = new Intent(activity, BaseActivity.class);
		i.putExtra("clazz", Navigator.messageDetailName);
		i.putExtra("id", item.getText("id"));
		i.putExtra("title", ThemeColors.getLocalizedString("inbox_title_detail"));
		activity.startActivityForResult(i, 0);

		// Finishing right after the launch takes the dialog host out of the way, so going back
		// skips it.
		activity.finish();
	}

}
