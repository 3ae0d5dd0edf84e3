/*
 * Thread that sleeps two seconds, with an interrupt just ending the wait early. Then, if the
 * owner's fragment still has an activity and its view is set, it posts ClearHighlightTask to the
 * UI thread.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;

class DelayedUiThread extends Thread {
	final CheckoutScanCallback owner;

	DelayedUiThread(CheckoutScanCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) { }

		Activity activityRef = owner.listener.fragment.getActivity();
		if (activityRef == null || owner.view == null) {
			return;
		}

		activityRef.runOnUiThread(new ClearHighlightTask(this));
	}
}
