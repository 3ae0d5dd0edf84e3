/*
 * Opens CheckinListFragment2 under the localized "checked in" title when clicked, forwarding the
 * list fragment's parenttype and parentid arguments.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Localization.ThemeColors;

class CheckedInClickListener2 implements View.OnClickListener {
    final CheckinListFragment fragment;

    CheckedInClickListener2(CheckinListFragment listFragment) {
        fragment = listFragment;
    }

    public void onClick(View v) {
        String title = ThemeColors.getString("checkin_label_checked_in");
        // Both argument strings come from the list fragment's Bundle and are null if it was
        // created without them; the leading 0 is passed to createIntent as is.
        Intent intent = CheckinListFragment2.createIntent(0, fragment.getArguments().getString("parenttype"),
                fragment.getArguments().getString("parentid"));
        Navigator.openClass(fragment.getActivity(), intent, CheckinListFragment2.class, title);
    }
}
