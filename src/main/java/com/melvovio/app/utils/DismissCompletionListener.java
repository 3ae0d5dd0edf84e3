/*
 * Listener for one row's collapse animation in a batch of swipe dismisses held by
 * SwipeDismissHelper. Each finished animation decrements the helper's pending count. Only the call
 * that brings the count to zero acts: it sorts the pending dismisses, reports all their positions
 * in one onDismiss call, restores each view's alpha, translation and height, clears initialState
 * and empties the pending list. The helper's count must match the number of listeners started, or
 * the batch is never reported.
 */
package com.melvovio.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import java.util.Collections;

class DismissCompletionListener extends AnimatorListenerAdapter {
	final SwipeDismissHelper owner;
	final int height;

	DismissCompletionListener(final SwipeDismissHelper swipeDismissHelper, final int height) {
		owner = swipeDismissHelper;
		this.height = height;
	}

	@Override
	public void onAnimationEnd(final Animator animation) {
		owner.pendingDismissCount--;
		if (owner.pendingDismissCount == 0) {
			// No active animations, process all pending dismisses.
			Collections.sort(owner.pendingDismisses);

			int[] dismissPositions = new int[owner.pendingDismisses.size()];
			// Copies positions index for index, so the array keeps the sorted order even though
			// the loop runs backward.
			for (int i = owner.pendingDismisses.size() - 1; i >= 0; i--) {
				dismissPositions[i] = owner.pendingDismisses.get(i).position;
			}
			// Callbacks get every position at once, before the views are reset for reuse.
			owner.callbacks.onDismiss(owner.listView, dismissPositions);

			ViewGroup.LayoutParams lp;
			for (SwipeDismissHelper.PendingDismissData pendingDismiss : owner.pendingDismisses) {
				// Reset view presentation
				pendingDismiss.view.setAlpha(1f);
				pendingDismiss.view.setTranslationX(0);
				lp = pendingDismiss.view.getLayoutParams();
				// Restores the height captured when this listener was created, undoing the
				// collapse.
				lp.height = height;
				pendingDismiss.view.setLayoutParams(lp);
			}

			// After the first completed batch, HeightAnimationUpdateListener starts applying
			// animated heights.
			if (owner.initialState) {
				owner.initialState = false;
			}

			owner.pendingDismisses.clear();
		}
	}
}
