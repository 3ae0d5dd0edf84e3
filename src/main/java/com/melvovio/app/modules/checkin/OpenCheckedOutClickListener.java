/*
 * Click handler on ScanTabsFragment that opens CheckinListFragment2 with 2 as the first
 * createIntent argument and the checked-out label as the title, for the parent stored in the
 * fragment's arguments.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Localization.ThemeColors;

class OpenCheckedOutClickListener implements View.OnClickListener { final ScanTabsFragment fragment;
    OpenCheckedOutClickListener(ScanTabsFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        String mailingHeader = ThemeColors.getLabel("checkin_label_checked_out");
        // The parent is read from the arguments under the lowercase keys "parenttype" and
        // "parentid", so the fragment's arguments must be set before a click.
        Intent intent = CheckinListFragment2.createIntent(2, fragment.getArguments().getString("parenttype"), fragment.getArguments().getString("parentid"));
        Navigator.openClass(fragment.getActivity(), intent, CheckinListFragment2.class, mailingHeader);
    }
}
