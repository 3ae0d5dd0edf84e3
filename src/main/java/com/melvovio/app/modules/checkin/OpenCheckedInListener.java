/*
 * Opens the checked-in list for the parent named in the ScanTabsFragment's arguments, titled with
 * the checked-in label.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;

class OpenCheckedInListener implements View.OnClickListener {
    final ScanTabsFragment owner;

    OpenCheckedInListener(ScanTabsFragment _outer) {
        owner = _outer;
    }

    @Override
    public void onClick(View v) {
        String title = Localization.ThemeColors.getString("checkin_label_checked_in");
        int type = 0;

        // The owner's arguments must exist and hold parenttype and parentid; type 0 is passed to
        // createIntent as the list type.
        Intent intent = CheckinListFragment2.createIntent(type, owner.getArguments().getString("parenttype"), owner.getArguments().getString("parentid"));
        Navigator.openClass(owner.getActivity(), intent, CheckinListFragment2.class, title);
    }
}
