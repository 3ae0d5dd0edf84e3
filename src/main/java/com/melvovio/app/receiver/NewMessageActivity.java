/*
 * Shows a confirm dialog for a stored chat message whose id arrives in the "id" extra, with the
 * message's description as the body. OK hands off to the message detail screen and cancel just
 * closes; both go through the listener classes in this package.
 */
package com.melvovio.app.receiver;

import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.MessageDialog.INegativeButtonClickListener;
import com.melvovio.app.views.MessageDialog.IPositiveButtonClickListener;

public class NewMessageActivity extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		final String id= intent.getStringExtra("id");
		// NewMessageReceiver starts this activity only after it has checked that this row exists
		// in the messages table.
		final ContentRecord item = DatabaseHelper.queryFirstWhere("messages", "id", id);
		
		IPositiveButtonClickListener positiveClickListener = new NewMessagePositiveListener(this, item);
		INegativeButtonClickListener negativeClickListener = new NewMessageNegativeListener(this);
	
		DialogUtils.showConfirmDialog(this,
				false,
				ThemeColors.getLocalizedString("inbox_title_new_chat"),
				item.getText("description"),
				ThemeColors.getLocalizedString("general_alert_button_ok"),
				ThemeColors.getLocalizedString("general_alert_button_cancel"),
				positiveClickListener,
				negativeClickListener);
		
	}
}
