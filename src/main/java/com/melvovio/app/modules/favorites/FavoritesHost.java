package com.melvovio.app.modules.favorites;

import android.content.Context;
import android.text.InputType;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.views.MessageDialog;

/**
 * Favorites screen part that mails the favorites ("confbag") to an address the user enters.
 * paramName/paramValue name the favorites the request is for (e.g. "launcherid" and its id).
 */
public class FavoritesHost extends BaseFragment {

    String paramName;
    String paramValue;

    /**
     * Asks for the address; the positive button sends the favorites to it.
     */
    void showEmailDialog(Context context) {
        MessageDialog dialog = new MessageDialog(context, true);
        dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        dialog.setInputText(UserSession.getEmail(context));
        dialog.setMessage(Localization.ThemeColors.getString("general_alert_label_need_email_confbag"));
        dialog.setPositiveListener(new ContactObserver(this));
        dialog.show();
    }

    /**
     * Posts the request off the main thread; a blank address asks again, with a cancel button
     * that brings the email dialog back.
     */
    void sendConfirmationEmail(Context context, String email) {
        if (email == null || email.trim().isEmpty()) {
            MessageDialog dialog = new MessageDialog(context, false);
            dialog.setMessage(Localization.ThemeColors.getString("form_error_invalid_email"));
            dialog.setNegativeListener(new ContactLocationCallback(this));
            dialog.show();
            return;
        }
        new Thread(new ConfirmationEmailTask(this, UserSession.getPrefs(context), email)).start();
    }
}
