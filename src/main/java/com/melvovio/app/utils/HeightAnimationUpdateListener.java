/*
 * Update listener that copies each animated integer value into a view's layout height, unless the
 * owning SwipeDismissHelper is still in its initial state.
 */
package com.melvovio.app.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final SwipeDismissHelper owner;
	final ViewGroup.LayoutParams params;
	final View view;

	HeightAnimationUpdateListener(final SwipeDismissHelper owner, final ViewGroup.LayoutParams params, final View view) {
		this.owner = owner;
		this.params = params;
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator valueAnimator) {
		// While initialState is true the height is left unchanged, but the layout params are still
		// reapplied.
		if (!owner.initialState) {
			params.height = (Integer) valueAnimator.getAnimatedValue();
		}
		view.setLayoutParams(params);
	}
}
