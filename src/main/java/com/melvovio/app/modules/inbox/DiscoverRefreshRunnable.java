package com.melvovio.app.modules.inbox;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the inbox's scroll position up to date while the message list scrolls.
 */
class DiscoverRefreshRunnable extends RecyclerView.OnScrollListener {
	final DiscoverObserver fragment;

	DiscoverRefreshRunnable(DiscoverObserver fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		fragment.scrollPosition = Math.max(0, fragment.scrollPosition + dy);
	}
}
