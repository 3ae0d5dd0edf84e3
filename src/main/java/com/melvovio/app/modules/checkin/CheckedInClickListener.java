/*
 * Click handler that opens CheckinListFragment2 titled with the localized
 * checkin_label_currently_in text. It builds the intent from the value 1 plus the parenttype and
 * parentid arguments of the list fragment it holds.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Localization.ThemeColors;

class CheckedInClickListener implements View.OnClickListener {
    final CheckinListFragment fragment;

    CheckedInClickListener(CheckinListFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public void onClick(View view) {
        String s = ThemeColors.getString("checkin_label_currently_in");
        Intent intent = CheckinListFragment2.createIntent(1, fragment.getArguments().getString("parenttype"), fragment.getArguments().getString("parentid"));
        Navigator.openClass(fragment.getActivity(), intent, CheckinListFragment2.class, s);
    }
}
