/*
 * Hands the record's value to IntentLauncher.sendMail and logs a "mail" action with the event and
 * object ids.
 */
package com.melvovio.app.utils;

import android.view.View;

import androidx.fragment.app.Fragment;

final class MailClickListener implements View.OnClickListener {

    final ContentRecord meta;
    final Fragment fragment;
    final String eventId, objectId;

    MailClickListener(Fragment fragment, ContentRecord meta, String eventId, String objectId) {
        this.fragment = fragment;
        this.meta = meta;
        this.eventId = eventId;
        this.objectId = objectId;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.sendMail(fragment.getActivity(), meta.getText("value"));
        // Analytics is recorded after the mail call returns, with the address as its detail.
        AnalyticsTracker.INSTANCE.trackAction("mail", eventId, objectId, meta.getText("value"));
    }
}
