/*
 * Animator listener that, when an animation ends, calls the SwipeDismissHelper's dismiss with the
 * view and position captured at construction. Android also calls onAnimationEnd after a cancel, so
 * a cancelled animation still dismisses.
 */
package com.melvovio.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class AnimationEndRemover extends AnimatorListenerAdapter {
	final SwipeDismissHelper owner;
	final View view;
	final int position;

	AnimationEndRemover(final SwipeDismissHelper swipeDismissHelper, final View view, final int position) {
		owner = swipeDismissHelper;
		this.view = view;
		this.position = position;
	}

	@Override
	public void onAnimationEnd(final Animator animation) {
		owner.dismiss(view, position);
	}
}
