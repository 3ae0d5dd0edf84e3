package com.melvovio.app.modules.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;

/**
 * Closes the full-screen ad when its countdown has run out (or was stopped).
 */
class AnimationEndListener extends AnimatorListenerAdapter {
	final AdFragment fragment;
	final Activity activity;

	AnimationEndListener(AdFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
