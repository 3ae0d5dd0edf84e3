/*
 * Hands the position of the chosen dialog list item to the feed fragment's applySortOption; the
 * item's label text is ignored.
 */
package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.views.DialogUtils;

class ItemClickForwarder implements DialogUtils.ListItemClickListener {
    final ActivityFeedFragment fragment;

    ItemClickForwarder(ActivityFeedFragment activityFeedFragment) {
        this.fragment = activityFeedFragment;
    }

    @Override // com.melvovio.app.views.DialogUtils.ListItemClickListener
    public void onItemClick(int i, String str) {
        this.fragment.applySortOption(i);
    }
}
