/*
 * Opens the registrant list in checked-out mode (check-in type 2) when a view is clicked. It
 * passes the parent type and id from the fragment's arguments, and the screen title comes from a
 * localized label.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;

class CheckedOutClickListener implements View.OnClickListener {
	final CheckinListFragment fragment;
	
	CheckedOutClickListener(CheckinListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		String title = Localization.ThemeColors.getString("checkin_label_checked_out");

		Intent i = CheckinListFragment2.createIntent(2, fragment.getArgs().getString("parenttype"), fragment.getArgs().getString("parentid"));
		Navigator.openClass(fragment.getHostActivity(), i, CheckinListFragment2.class, title);
	}
}
