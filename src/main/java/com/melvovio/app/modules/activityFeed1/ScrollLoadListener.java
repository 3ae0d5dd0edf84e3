/*
 * Calls pollAdapter.checkLoadMore on the owner on every scroll event, whatever its direction or
 * distance. Whether more items get fetched is decided inside that adapter.
 */
package com.melvovio.app.modules.activityFeed1;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class ScrollLoadListener extends RecyclerView.OnScrollListener {
    final ActivityFeedFragment owner;

    ScrollLoadListener(ActivityFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // RecyclerView also calls onScrolled with dx and dy of 0 after some layout changes, so the
        // check runs then as well.
        this.owner.pollAdapter.checkLoadMore();
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                break;
        }
    }
}
