/*
 * Dials the number held in the record's "phonenr" field when clicked, handing IntentLauncher the
 * detail fragment's activity and the fragment itself.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.IntentLauncher;

class CallClickListener implements View.OnClickListener {
    final CheckInDetailFragment fragment;

    CallClickListener(CheckInDetailFragment detailFragment, ContentRecord r) {
        fragment = detailFragment;
        record = r;
    }

    final ContentRecord record;

    public void onClick(View v) {
        IntentLauncher.dialNumber(fragment.getActivity(), record.getText("phonenr"), fragment);
    }
}
