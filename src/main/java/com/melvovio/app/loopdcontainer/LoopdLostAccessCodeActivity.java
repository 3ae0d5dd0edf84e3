/*
 * Lets a user ask the server to email the access codes tied to an address. submitEmail checks the
 * input and starts a background task with this activity as owner. performTask2 then posts the
 * email to each of six configured endpoints in turn and folds their replies into one result code.
 * The pre-execute callback locks the input and window touches, and the cancel and complete
 * callbacks undo that. On completion a dialog shows the outcome.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.WebApi;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.loopdcontainer.LoopdContainerButton;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Activity to handle lost access code of an event
 */
public class LoopdLostAccessCodeActivity extends TCActivity implements BackgroundTaskUtil.IBackgroundTask {

    private LoopdContainerButton submitButton;
    private EditText emailField;

    /**
     * A blank or badly formed address only shows a toast; a valid one is passed as the task
     * argument, which performTask2 receives as its object.
     */
    final void submitEmail() {
        String email = emailField.getText().toString();
        if (StringUtils.isBlank(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            String errorMessage = Localization.ThemeColors.getTranslation("general_alert_message_provide_valid_email");
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            BackgroundTaskUtil.executeTaskWithOwner(this, this, "Lost Access Code", email);
        }
    }

    /**
     * Only the success result passes true for isBackAfterDialog, handing that choice to
     * LostAccessCodeDialogListener.
     */
    private void showResultDialog(String message, boolean isBackAfterDialog) {
        LostAccessCodeDialogListener positiveListener = // Creating dialog click listener
                new LostAccessCodeDialogListener(this, isBackAfterDialog);
        String okButtonText = Localization.ThemeColors.getTranslation("general_alert_button_ok");
        DialogUtils.showPositiveDialog(this, false, "", message, okButtonText, positiveListener);
    }

    /**
     * Posts the email to the given lost access code endpoint.
     * @return the parsed response, or null when there is none
     */
    private JSONObject postLostCodeRequest(Context context, String serverUrl, String email) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("email", email));

        String strResponse = null;
        // When offline no request is made and the response stays null.
        if (NetworkUtils.isOnline(context)) {
            strResponse = WebApi.requestByType(serverUrl, nameValuePairs, context);
        }
        AppConfig.Dev.logTagged("Lost Access Code", "Lost Access code response : " + strResponse);

        JSONObject jResponse = null;
        try {
            // A blank response yields null; a body that is not valid JSON is logged and also
            // yields null.
            if (!StringUtils.isBlank(strResponse)) jResponse = new JSONObject(strResponse);
        } catch (Exception e) {
            Log.e("Lost Access Code", "Error while getting lost access code response : " + e.getMessage());
        }

        return jResponse;
    }

    /**
     * Labels, hint, button text and content description all come from translation keys.
     */
    public void initViews() {
        TextView labelTextView = (TextView) findViewById(R.id.access_code_lost_label);
        TextViewHelper.setTextFromHtml(labelTextView, "lostcode_label_lost_access_code");

        TextViewHelper.setEditTextHint((EditText) findViewById(R.id.access_code_lost_email_input), "lostcode_placeholder_email");

        TextViewHelper.setButtonText((LoopdContainerButton) findViewById(R.id.access_code_lost_submit_button), "lostcode_action_sendmail");

        emailField = (EditText) findViewById(R.id.access_code_lost_email_input);
        submitButton = (LoopdContainerButton) findViewById(R.id.access_code_lost_submit_button);
        submitButton.setContentDescription(Localization.ThemeColors.getTranslation("lostcode_action_sendmail"));
        submitButton.setOnClickListener(new LostAccessCodeClickListener(this));
    }

    @Override
    public void onTaskPreExecute(String s) {
        // Disabling the field and making the window untouchable blocks edits and a second submit
        // while the request runs.
        if (submitButton != null) submitButton.showLoading();
        emailField.setEnabled(false);
        getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loopd_lost_access_code);
        initViews();
    }

    @Override
    public void onTaskCancelled(String s, Object o) {
        if (submitButton != null) submitButton.hideLoading();
        emailField.setEnabled(true);
        getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onTaskCompleted(String s, Object obj) {
        if (submitButton != null) submitButton.hideLoading();
        emailField.setEnabled(true);
        getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);

        // Only Integer results produce a dialog; -1 matches no case, so no dialog appears.
        if (obj instanceof Integer) {
            int result = (Integer) obj;

            switch (result) {
                case resultSent:
                    showResultDialog(Localization.ThemeColors.getTranslation("lostcode_label_email_sent"), true);
                    break;
                case resultNotFound:
                    showResultDialog(Localization.ThemeColors.getTranslation("lostcode_label_not_found"), false);
                    break;
                case resultInvalidEmail:
                    showResultDialog(Localization.ThemeColors.getTranslation("general_alert_message_provide_valid_email"), false);
                    break;
            }
        }
    }

    @Override
    public Context getContext2() {
        // The application context supplies the resources and network checks used in the background
        // task.
        return getApplicationContext();
    }

    /**
     * Result codes returned by requestLostCode and matched in onTaskCompleted.
     */
    private final int resultSent = 1;
    private final int resultInvalidEmail = 2;
    private final int resultNotFound = 3;

    /**
     * Every endpoint is tried, even after a success, and null replies are skipped. Only status
     * 200, and status 400 with one of two error texts, affect the result. Precedence is sent, then
     * invalid email, then not found, else -1. For example, one server answering 400 with the
     * no-events text and another answering 200 gives resultSent.
     */
    private Object requestLostCode(String email) {
        List<String> serverUrls = new ArrayList<String>();
        serverUrls.add(getContext2().getResources().getString(R.string.base_api_url_eu) + "accesscode/lost");
        serverUrls.add(getContext2().getResources().getString(R.string.base_api_url_syd) + "accesscode/lost");
        serverUrls.add(getContext2().getResources().getString(R.string.base_api_url_us) + "accesscode/lost");
        serverUrls.add(getContext2().getResources().getString(R.string.base_api_url_uat) + "accesscode/lost");
        serverUrls.add(getContext2().getResources().getString(R.string.base_api_url_qa) + "accesscode/lost");
        serverUrls.add(getContext2().getResources().getString(R.string.base_api_url_stage) + "accesscode/lost");

        boolean found = false, invalidEmail = false, notFound = false;
        JSONObject jResponse = null;
        for(String serverUrl : serverUrls){
            jResponse = postLostCodeRequest(getContext2(), serverUrl, email);
            if (jResponse == null) continue;

            String httpStatus = jResponse.optString("httpstatus", "");
            if ("200".equals(httpStatus)) {
                found = true;
            } else if ("400".equals(httpStatus)) {
                String errorString = jResponse.optString("error", "");
                if (StringUtils.isBlank(errorString)) continue;
                else if ("Parameter not set".equals(errorString)) invalidEmail = true;
                else if ("No events with accesscode for this e-mail address found.".equals(errorString)) notFound = true;
            }
        }

        return found ? resultSent : invalidEmail ? resultInvalidEmail : notFound ? resultNotFound : -1;
    }
    @Override
    public Object performTask2(String s, Object o) {
        // The task argument is the email string passed in by submitEmail.
        return requestLostCode((String) o);
    }
}
