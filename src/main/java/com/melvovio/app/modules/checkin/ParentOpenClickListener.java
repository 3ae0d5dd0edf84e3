/*
 * Opens CheckinListFragment2 from ScanTabsFragment, titled with the localized currently-in label.
 * The intent is built from the value 1 and the host's parenttype and parentid arguments, and
 * Navigator.openClass starts it.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Localization.ThemeColors;

class ParentOpenClickListener implements View.OnClickListener {
    final ScanTabsFragment host;

    ParentOpenClickListener(ScanTabsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        String mTitle = ThemeColors.getText("checkin_label_currently_in");

        Intent i = CheckinListFragment2.createIntent(1, this.host.getArguments().getString("parenttype"), this.host.getArguments().getString("parentid"));
        Navigator.openClass(this.host.getActivity(), i, CheckinListFragment2.class, mTitle);
    }
}
