/*
 * Asks the user for an email address, prefilled with the stored one, and saves it on OK when it is
 * a valid address. A valid entry dismisses the dialog, starts a sync and then calls back the
 * EmailDialogListener. An invalid entry shows a toast and keeps the dialog open. Cancel closes the
 * dialog, and when a message2 key is given it shows a yes/no prompt whose no button reopens this
 * same dialog.
 */
package com.melvovio.app.modules.favorites2;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melvovio.app.utils.HashUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.WebApi;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.MessageDialog;
import com.melvovio.app.views.MessageDialog.INegativeButtonClickListener;
import com.melvovio.app.views.MessageDialog.IPositiveButtonClickListener;

public class EmailDialog extends MessageDialog implements IPositiveButtonClickListener, INegativeButtonClickListener {

    private EmailDialogListener listener;
    /**
     * email holds the address that was stored when onCreate ran, not the text typed later.
     */
    private String              email, message2;

    public EmailDialog(Context context, EmailDialogListener listener, String message2) {
        super(context, true);

        // Requested in the constructor because Android accepts window features only before the
        // dialog's content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.message2 = message2;
    }

    @Override
    public void onPositiveClick(View view, MessageDialog originDialog) {
        if (HashUtils.isValidEmail(getInputText())) {
            UserSession.setEmail(context.getApplicationContext(), getInputText());
            this.dismiss();
            WebApi.startSync(context);
            // Uses the email read in onCreate, so the background request goes out only when an
            // address was stored before this dialog opened.
            if (email != null && !email.equals("")) {
                WebApi.requestInBackground(email, context.getApplicationContext());
            }
            if (listener != null) {
                listener.onEmailConfirmed();
            }
        } else {
            Toast.makeText(context, Localization.ThemeColors.getLocalizedString("form_error_invalid_email"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNegativeClick(View view, MessageDialog originDialog) {
        this.dismiss();
        if(!StringUtils.isBlank(message2)) {

            // reopens this dialog when the user chooses "no"
            ReopenDialogListener listener = new ReopenDialogListener(this);
            // message2 is looked up as a localization key, and no positive listener is passed.
            DialogUtils.showConfirmDialog(context, false, "", Localization.ThemeColors.getLocalizedString(message2), Localization.ThemeColors.getLocalizedString("general_alert_button_yes"), Localization.ThemeColors.getLocalizedString("general_alert_button_no"), null, listener);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.setTitleText(Localization.ThemeColors.getLocalizedString("general_dialog_title_enter_email"));
        this.setHint(Localization.ThemeColors.getLocalizedString("general_label_email"));
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email = UserSession.getEmail(getContext().getApplicationContext());
        if (email != null) {
            this.setInputText(email);
        }
        this.setPositiveText(Localization.ThemeColors.getLocalizedString("general_alert_button_ok"));
        this.setNegativeText(Localization.ThemeColors.getLocalizedString("general_alert_button_cancel"));

        this.setPositiveListener((IPositiveButtonClickListener) this);
        this.setNegativeListener((INegativeButtonClickListener) this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called only after a valid email has been saved and a sync has been started.
     */
    public static interface EmailDialogListener {
        void onEmailConfirmed();
    }
}
