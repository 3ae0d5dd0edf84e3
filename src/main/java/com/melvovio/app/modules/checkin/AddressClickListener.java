/*
 * Click handler that opens the content record's "address" text through IntentLauncher.openAddress,
 * using the activity of the check-in detail fragment it was built with.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.IntentLauncher;

class AddressClickListener implements View.OnClickListener {
    final CheckInDetailFragment fragment;
    final ContentRecord item;

    AddressClickListener(CheckInDetailFragment fragment1, ContentRecord item1) {
        fragment = fragment1;
        item = item1;
    }

    @Override
    public void onClick(View view) {
        IntentLauncher.openAddress(fragment.getActivity(), item.getText("address"));
    }

}
