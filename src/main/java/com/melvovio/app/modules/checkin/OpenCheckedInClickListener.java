/*
 * Click handler on RegistrantSearchFragment that opens CheckinListFragment2 for the fragment's
 * current parent type and id, passing 0 as the first createIntent argument and the checked-in
 * label as the title.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Localization.ThemeColors;

class OpenCheckedInClickListener implements View.OnClickListener { final RegistrantSearchFragment fragment;
    OpenCheckedInClickListener(RegistrantSearchFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        String mailingHeader = ThemeColors.getLabel("checkin_label_checked_in");
        Intent intent = CheckinListFragment2.createIntent(0, fragment.parentType, fragment.parentId);
        Navigator.openClass(fragment.getActivity(), intent, CheckinListFragment2.class, mailingHeader);
    }
}
