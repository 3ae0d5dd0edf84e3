/*
 * Drives paging in the activity feed by asking the feed fragment to load more posts when a
 * downward scroll reaches the end of the last child.
 */
package com.melvovio.app.modules.activityFeed1;

import androidx.core.widget.NestedScrollView;

class ScrollEndListener implements NestedScrollView.OnScrollChangeListener {

    final ActivityFeedFragment owner;

    ScrollEndListener(ActivityFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // reached the bottom while scrolling down
        if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) {
            // Example: 2000 px of content in an 800 px view fires from scrollY 1200 onward, on
            // each further downward change.
            if (scrollY > oldScrollY) {
                owner.loadMorePosts();
            }
        }
    }

}
