/*
 * Negative-button handler that closes the dialog and then opens the ConfirmHandler's event, or its
 * venue when the event id is empty.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.views.MessageDialog;

class LaunchEventClickListener implements MessageDialog.INegativeButtonClickListener {
	final ConfirmHandler host;

	LaunchEventClickListener(final ConfirmHandler owner) {
		host = owner;
	}

	@Override
	public void onNegativeClick(final View v, final MessageDialog dialog) {
		dialog.dismiss();
		// open the event or venue
		final Intent event = new Intent();
		// An empty eventId selects the venue: type becomes "venueid" and typeid becomes venueId.
		// Any other eventId sends "eventid" with that id.
		event.putExtra("type", host.eventId.equals("") ? "venueid" : "eventid");
		event.putExtra("typeid", host.eventId.equals("") ? host.venueId : host.eventId);
		Navigator.openActivity(host.host.getActivity(), event, Navigator.EVENT_LAUNCH_KEY, host.getLaunchName());
	}
}
