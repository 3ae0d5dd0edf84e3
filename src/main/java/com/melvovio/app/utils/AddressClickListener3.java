/*
 * Click handler that opens the record's "value" text as a map search through a geo: ACTION_VIEW
 * intent, then reports the tap to analytics with the event id and venue name.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

final class AddressClickListener3 implements View.OnClickListener {
    final Fragment fragment;
    final ContentRecord item;
    final String venueName;
    final String eventId;

    AddressClickListener3(Fragment fragment, ContentRecord item, String eventId, String venueName) {
        this.fragment = fragment;
        this.item = item;
        this.venueName = venueName;
        this.eventId = eventId;
    }

    @Override
    public void onClick(View v) {
        // Set before startActivity, so the flag is already stored when the map app opens.
        PrefsUtils.FingerprintLogin.setSkipNextLogout(fragment.getContext(), true);
        // Uri.encode escapes the address so spaces and symbols survive as the q parameter.
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(item.getText("value"))));
        fragment.getActivity().startActivity(i);

        AnalyticsTracker.INSTANCE.trackAction("address", eventId, venueName, item.getText("value"));
    }
}
