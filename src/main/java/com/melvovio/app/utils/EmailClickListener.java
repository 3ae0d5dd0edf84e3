/*
 * Click handler that opens email for the address stored under "value" in a ContentRecord, using
 * the fragment's activity. It then logs a "mail" analytics action.
 */
package com.melvovio.app.utils;

import android.view.View;

import androidx.fragment.app.Fragment;

final class EmailClickListener implements View.OnClickListener {
    final Fragment fragment;
    final ContentRecord arguments;
    final String category;
    final String action;

    EmailClickListener(Fragment fragment, ContentRecord arguments, String category, String action) {
        this.fragment = fragment;
        this.arguments = arguments;
        this.category = category;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.openEmail(fragment.getActivity(), arguments.getText("value"));

        // Logged after the email launch, with the same "value" text as its label; this handler
        // passes no fragment to IntentLauncher.
        AnalyticsTracker.INSTANCE.trackAction("mail", category, action, arguments.getText("value"));
    }
}
