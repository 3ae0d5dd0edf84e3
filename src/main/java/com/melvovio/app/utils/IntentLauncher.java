package com.melvovio.app.utils;

import com.melvovio.app.utils.Localization.ThemeColors;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.views.DialogUtils;

import java.util.ArrayList;

/**
 * Hands links, documents, addresses, phone numbers and e-mail addresses to the apps that handle
 * them. Calls from a BaseFragment are confirmed first and may ask for the CALL_PHONE permission
 * (CallConfirmListener); the plain forms open the dialer.
 */
public class IntentLauncher {

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null)
            return false;
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Starts the intent; without an app for it a short message is shown. */
    private static boolean start(Context context, Intent intent) {
        if (context == null)
            return false;
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** A web address without a scheme gets "http://". */
    static Uri toWebUri(String url) {
        String u = url.trim();
        if (!u.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
            u = "http://" + u;
        return Uri.parse(u);
    }

    // ---- web pages and documents

    public static void openUrl(Context context, String url) {
        if (StringUtils.isBlank(url))
            return;
        start(context, new Intent(Intent.ACTION_VIEW, toWebUri(url)));
    }

    public static void openUrl(Fragment fragment, String url, String title) {
        openUrl(fragment.getActivity(), url);
    }

    public static void openWebsite(Context context, String url) {
        openUrl(context, url);
    }

    public static void openLink(Fragment fragment, String url, String title) {
        openUrl(fragment.getActivity(), url);
    }

    public static void openWebPage(Fragment fragment, String url, String title) {
        openUrl(fragment.getActivity(), url);
    }

    public static void launch(Fragment fragment, String url, String title) {
        openUrl(fragment.getActivity(), url);
    }

    public static void launchIntent(Fragment fragment, String url, String title) {
        openUrl(fragment.getActivity(), url);
    }

    /** Opens a link stored before a permission request (BaseFragment request code 80). */
    public static void launch(Activity activity, String url) {
        openUrl(activity, url);
    }

    /** Opens a link found in a text. */
    public static void open(Activity activity, String text) {
        openUrl(activity, text);
    }

    public static void openDocument(Context context, String url) {
        openUrl(context, url);
    }

    // ---- addresses

    public static void openAddress(Context context, String address) {
        if (StringUtils.isBlank(address))
            return;
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address.trim()))));
    }

    // ---- phone calls

    /** Opens the dialer with the number filled in; "(0)" markers are dropped. */
    public static void callPhone(Context context, String number) {
        if (StringUtils.isBlank(number))
            return;
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace("(0)", "").trim())));
    }

    /** Asks to confirm, then calls; a missing CALL_PHONE permission is asked for and queued on the fragment. */
    public static void callPhoneFromFragment(Activity activity, String number, BaseFragment fragment) {
        if (StringUtils.isBlank(number) || activity == null)
            return;
        DialogUtils.showConfirmDialog(activity, true, "", number.trim(),
                ThemeColors.getString("general_alert_button_yes"),
                ThemeColors.getString("general_alert_button_cancel"),
                new CallConfirmListener(number.trim(), activity, fragment), null);
    }

    public static void callNumber(Activity activity, String number, BaseFragment fragment) {
        callPhoneFromFragment(activity, number, fragment);
    }

    public static void dialNumber(Activity activity, String number, BaseFragment fragment) {
        callPhoneFromFragment(activity, number, fragment);
    }

    public static void placeCall(Activity activity, String number, BaseFragment fragment) {
        callPhoneFromFragment(activity, number, fragment);
    }

    public static void placeCall(Context context, String number) {
        callPhone(context, number);
    }

    // ---- e-mail

    public static void sendEmail(Context context, String address) {
        if (StringUtils.isBlank(address))
            return;
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())));
    }

    public static void openEmail(Context context, String address) {
        sendEmail(context, address);
    }

    public static void sendMail(Context context, String address) {
        sendEmail(context, address);
    }

    /** A mail with an HTML body and the given attachments; the user picks the app and the recipient when none is given. */
    public static void sendEmail(Fragment fragment, String address, Spanned body, ArrayList<Uri> attachments) {
        Intent intent = new Intent(attachments != null && !attachments.isEmpty() ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType("text/html");
        if (!StringUtils.isBlank(address))
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address.trim()});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachments != null && !attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(fragment.getActivity(), Intent.createChooser(intent, null));
    }
}
