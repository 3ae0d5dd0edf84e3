/*
 * Click handler that passes the attendee's "phonenr" text to IntentLauncher.callNumber, together
 * with the fragment itself as the third argument.
 */
package com.melvovio.app.modules.attendee;

import android.view.View;

import com.melvovio.app.utils.IntentLauncher;

class PhoneClickListener implements View.OnClickListener {

	final AttendeeDetailFragment fragment;

	PhoneClickListener(AttendeeDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		IntentLauncher.callNumber(fragment.getHostActivity(), fragment.attendee.getText("phonenr"), fragment);
	}

}
