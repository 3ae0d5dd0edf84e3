/*
 * Click handler that opens an email to the address in the record's "email" field, calling
 * IntentLauncher with the owning detail fragment's activity.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.IntentLauncher;

class EmailClickListener implements View.OnClickListener { final CheckInDetailFragment owner; final ContentRecord entry;
    EmailClickListener(CheckInDetailFragment owner, ContentRecord entry) { this.owner = owner; this.entry = entry; }

    @Override
    public void onClick(View view) {
        String dest = entry.getText("email");
        IntentLauncher.openEmail(owner.getActivity(), dest);
    }
}
