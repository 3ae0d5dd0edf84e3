package com.melvovio.app.modules.ad;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

/**
 * The close button of the full-screen ad: stops the countdown and closes the ad.
 */
class CloseButtonListener implements View.OnClickListener {
	final AdFragment fragment;
	final ObjectAnimator countdown;

	CloseButtonListener(AdFragment fragment, ObjectAnimator countdown) {
		this.fragment = fragment;
		this.countdown = countdown;
	}

	@Override
	public void onClick(View v) {
		countdown.cancel();
		Activity activity = fragment.getActivity();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
