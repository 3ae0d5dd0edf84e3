/*
 * Runs when a card panel's exit animation ends: it reports a left swipe or a removed card for the
 * panel's data object, then an empty stack, and then clears the panel's animating flag.
 */
package com.melvovio.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorEndListener extends AnimatorListenerAdapter {
	final AnimatedPanel panel;
	final boolean swipedLeft;

	AnimatorEndListener(AnimatedPanel panel, boolean swipedLeft) {
		this.panel = panel;
		this.swipedLeft = swipedLeft;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		if (swipedLeft) {
			panel.flingListener.onSwipeLeft(panel.dataObject);
			panel.flingListener.onStackEmpty();
		} else {
			panel.flingListener.onCardRemoved(panel.dataObject);
			panel.flingListener.onStackEmpty();
		}
		panel.animating = false;
	}
}
