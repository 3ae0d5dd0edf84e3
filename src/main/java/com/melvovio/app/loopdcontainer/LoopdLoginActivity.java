package com.melvovio.app.loopdcontainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.HashUtils;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.loopdcontainer.LoopdContainerButton;
import com.melvovio.deutschepostag36783.R;

/**
 * Login of the container app for an event that needs one ("eventid" extra, with the reason in
 * "error"). It returns RESULT_OK with "login" and "passhash" to the splash, which loads the
 * app data again with these credentials and comes back here when they are refused. Before that,
 * the fingerprint opt-in (FingerprintActivity) is offered once.
 */
public class LoopdLoginActivity extends TCActivity {

    public static final int REQUEST_LOGIN = 4561;
    /**
     * Result codes of FingerprintActivity: fingerprint login enabled, or the screen left.
     */
    public static final int RESULT_FINGERPRINT = 4562;
    public static final int fingerprintResultCode = 4563;
    public static final String EXTRA_FROM_SPLASH = "extra_from_splash";
    public static final String EXTRA_FROM_EVENT_LIST = "extra_from_event_list";

    private static final int REQUEST_FINGERPRINT = 4564;

    private String eventId;
    private String login;
    private String passHash;
    private EditText loginField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loopd_login_credentials);

        eventId = getIntent().getStringExtra("eventid");

        TextView errorView = (TextView) findViewById(R.id.loopd_login_error);
        String error = getIntent().getStringExtra("error");
        if (!StringUtils.isBlank(error)) {
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
        }

        loginField = (EditText) findViewById(R.id.login);
        passwordField = (EditText) findViewById(R.id.password);
        TextViewHelper.setEditTextHint(loginField, "login_label_email");
        TextViewHelper.setEditTextHint(passwordField, "login_label_password");

        LoopdContainerButton submit = (LoopdContainerButton) findViewById(R.id.loopd_login_submit);
        TextViewHelper.setButtonText(submit, "settings_action_login");
        submit.setOnClickListener(new LoginSubmitClickListener(this));
    }

    /**
     * Hides the keyboard, then logs in with the typed credentials.
     */
    public void submitButtonClicked(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        login();
    }

    /**
     * Takes the typed e-mail and password; blank credentials are refused here.
     */
    public void login() {
        String email = loginField.getText().toString().trim();
        String password = passwordField.getText().toString();

        if (StringUtils.isBlank(email) || StringUtils.isBlank(password)) {
            DialogUtils.showOkDialog(this, true, Localization.ThemeColors.getString("login_alert_message_incorrect_credentials"));
            return;
        }

        login = email;
        passHash = HashUtils.md5Hex(password);

        if (!PrefsUtils.Fingerprint.canSkipPrompt(this)) {
            Intent intent = new Intent(this, FingerprintActivity.class);
            intent.putExtra("login", login);
            intent.putExtra("passHash", passHash);
            startActivityForResult(intent, REQUEST_FINGERPRINT);
            return;
        }
        finishWithCredentials();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Enabled or not, the login goes on once the fingerprint screen is closed.
        if (requestCode == REQUEST_FINGERPRINT) {
            finishWithCredentials();
        }
    }

    private void finishWithCredentials() {
        Intent result = new Intent();
        result.putExtra("login", login);
        result.putExtra("passhash", passHash);
        result.putExtra("eventid", eventId);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
