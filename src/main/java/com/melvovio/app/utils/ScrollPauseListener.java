package com.melvovio.app.utils;

import android.widget.AbsListView;

/**
 * Pauses swipe-to-dismiss while the list is being scrolled by touch, and resumes it afterwards.
 */
class ScrollPauseListener implements AbsListView.OnScrollListener {
	final SwipeDismissHelper owner;

	ScrollPauseListener(final SwipeDismissHelper swipeDismissHelper) {
		owner = swipeDismissHelper;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		owner.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
