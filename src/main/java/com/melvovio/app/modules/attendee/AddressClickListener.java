/*
 * Click handler that passes the attendee's "address" text to IntentLauncher.openAddress, reading
 * the fragment's attendee record at click time.
 */
package com.melvovio.app.modules.attendee;

import android.view.View;

import com.melvovio.app.utils.IntentLauncher;

class AddressClickListener implements View.OnClickListener {

	final AttendeeDetailFragment fragment;

	AddressClickListener(AttendeeDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		IntentLauncher.openAddress(fragment.getHostActivity(), fragment.attendee.getText("address"));
	}

}
