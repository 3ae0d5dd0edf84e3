package com.melvovio.app.modules.activityFeed1;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the post detail screen for the next page of comments when the user scrolls down to the
 * last comment. Repeated requests for the same count are dropped by loadPost itself.
 */
class EndlessScrollListener extends RecyclerView.OnScrollListener {

    final ActivityFeedDetailFragment fragment;
    final LinearLayoutManager layoutManager;

    EndlessScrollListener(ActivityFeedDetailFragment fragment, LinearLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls count toward loading more.
        if (dy <= 0) {
            return;
        }
        int visibleCount = layoutManager.getChildCount();
        int totalCount = layoutManager.getItemCount();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (visibleCount + firstVisible >= totalCount) {
            fragment.loadMoreComments();
        }
    }
}
