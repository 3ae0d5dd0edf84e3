/*
 * Sets the skip-next-logout flag, opens a geo: search for the encoded value, and logs it under the
 * "address" action. The tap therefore looks the same in analytics as one from
 * AddressClickListener.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

final class MapLinkClickListener implements View.OnClickListener {

    final ContentRecord meta;
    final Fragment fragment;
    final String eventId, objectId;

    MapLinkClickListener(Fragment fragment, ContentRecord meta, String eventId, String objectId) {
        this.fragment = fragment;
        this.meta = meta;
        this.eventId = eventId;
        this.objectId = objectId;
    }

    @Override
    public void onClick(View v) {
        // The flag is set before the external maps app is started.
        PrefsUtils.FingerprintLogin.setSkipNextLogout(fragment.getContext(),true);
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(meta.getText("value"))));
        fragment.getActivity().startActivity(intent);
        AnalyticsTracker.INSTANCE.trackAction("address", eventId, objectId, meta.getText("value"));
    }
}
