/*
 * Click handler that passes the attendee's "email" text to IntentLauncher.sendEmail, reading the
 * fragment's attendee record when the email cell is tapped.
 */
package com.melvovio.app.modules.attendee;

import android.view.View;

import com.melvovio.app.utils.IntentLauncher;

class EmailClickListener implements View.OnClickListener {

    final AttendeeDetailFragment fragment;

    EmailClickListener(AttendeeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
	public void onClick(View v) {
        IntentLauncher.sendEmail(fragment.getHostActivity(), fragment.attendee.getText("email"));
	}

}
