/*
 * When an animation ends, calls the owning AnimatedPanel's animationCallback and then clears its
 * animating flag, so the callback still sees animating as true.
 */
package com.melvovio.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
	final AnimatedPanel owner;

	AnimationEndListener(AnimatedPanel panel) {
		this.owner = panel;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.animationCallback.onAnimationFinished();
		owner.animating = false;
	}
}
