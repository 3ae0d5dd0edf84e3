/*
 * Drives paging for LikeDetailFragment: a drag arms the fragment's canLoadMore flag, and a
 * downward scroll that brings the last item into view clears it and asks the fragment for the next
 * page. The layout counts are stored in the fragment's fields.
 */
package com.melvovio.app.modules.activityFeed1;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class LoadMoreScrollListener extends  RecyclerView.OnScrollListener{

    final LikeDetailFragment fragment;
    final LinearLayoutManager layoutManager;

    LoadMoreScrollListener(LikeDetailFragment fragment, LinearLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView     recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls, with positive dy, are checked.
        if (dy > 0) {
            fragment.firstVisible = layoutManager.getChildCount();
            fragment.lastVisible = layoutManager.getItemCount();
            fragment.totalItemCount = layoutManager.findFirstVisibleItemPosition();

            if (fragment.canLoadMore)
                if ((fragment.firstVisible + fragment.totalItemCount) >= fragment.lastVisible) {
                    fragment.canLoadMore = false;
                    fragment.loadMore();
                }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView     recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            fragment.canLoadMore = true;
        }
    }
}
