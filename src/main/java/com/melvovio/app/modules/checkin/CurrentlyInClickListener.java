/*
 * Opens the registrant list in currently-in mode (check-in type 1) when a view is clicked, using
 * the fragment's own parent type and id. createIntent replaces these with the active event when
 * the type is blank.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;

class CurrentlyInClickListener implements View.OnClickListener {
	final RegistrantSearchFragment fragment;
	
	CurrentlyInClickListener(RegistrantSearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		String title = Localization.ThemeColors.getString("checkin_label_currently_in");

		Intent i = CheckinListFragment2.createIntent(1, fragment.parentType, fragment.parentId);

		Navigator.openClass(fragment.getHostActivity(), i, CheckinListFragment2.class, title);
	}
}
