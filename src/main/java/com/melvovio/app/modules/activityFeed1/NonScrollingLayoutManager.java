package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical layout manager for the feed's post list. The list sits inside the feed's
 * NestedScrollView, which does the scrolling (and the paging, see ScrollEndListener), so the list
 * itself never scrolls vertically.
 */
class NonScrollingLayoutManager extends LinearLayoutManager {
    final ActivityFeedFragment fragment;

    NonScrollingLayoutManager(ActivityFeedFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
