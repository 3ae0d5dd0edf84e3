/*
 * Opens the row's "value" text as a map search when a view is clicked, then records an "address"
 * action with the screen name and item id.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.PrefsUtils.FingerprintLogin;

final class AddressClickListener2 implements View.OnClickListener {
    final String screenName;
    final ContentRecord row;
    final String itemId;
    final Fragment fragment;

    AddressClickListener2(Fragment fragment, ContentRecord row, String screenName, String itemId) {
        this.fragment = fragment;
        this.row = row;
        this.screenName = screenName;
        this.itemId = itemId;
    }

    @Override
    public void onClick(View v) {
        // Set before startActivity, so the skip-next-logout flag is already stored when the map
        // app comes to the front.
        FingerprintLogin.setSkipNextLogout(fragment.getContext(), true);
        // Uri.encode escapes spaces and commas, so "Main St 5, Town" stays one q value; geo:0,0?q=
        // searches by text rather than by coordinates.
        Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(row.getText("value")));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        fragment.getActivity() .startActivity(intent);
        // tracking
        AnalyticsTracker.INSTANCE.trackAction("address", screenName, itemId, row.getText("value"));
    }
}
