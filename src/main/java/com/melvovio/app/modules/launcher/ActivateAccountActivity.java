package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.views.DialogUtils;

/**
 * Tells the user that the account of the app or event ("eventid") has to be activated before
 * logging in. Its dialog leads to the login screen; when opened from the login screen itself
 * ("fromLogin") it just closes, back onto that login screen. "passwordRecovery" selects the recovery
 * wording, "fromSplash" marks an opening from the splash screen.
 */
public class ActivateAccountActivity extends TCActivity {

	public static Intent createIntent(Context context, String eventId, boolean fromLogin,
									  boolean passwordRecovery, boolean fromSplash) {
		Intent intent = new Intent(context, ActivateAccountActivity.class);
		intent.putExtra("eventid", eventId);
		intent.putExtra("fromLogin", fromLogin);
		intent.putExtra("passwordRecovery", passwordRecovery);
		intent.putExtra("fromSplash", fromSplash);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = ThemeColors.getString(getIntent().getBooleanExtra("passwordRecovery", false)
				? "login_alert_message_password_recovery" : "login_alert_message_activate_account");
		DialogUtils.showConfirmDialog(this, false, "", message,
				ThemeColors.getString("general_alert_button_ok"), "",
				new ActivateAccountDialogListener(this, true), null);
	}

	/**
	 * Opens the login screen for the same app or event (unless it lies underneath) and closes this
	 * screen.
	 */
	public void goToLogin() {
		if (getIntent().getBooleanExtra("fromLogin", false)) {
			finish();
			return;
		}
		Intent login = Login.createLoginIntent(this);
		String eventId = getIntent().getStringExtra("eventid");
		if (!StringUtils.isBlank(eventId)) {
			login.putExtra("eventid", eventId);
		}
		startActivity(login);
		finish();
	}
}
