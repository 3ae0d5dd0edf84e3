/*
 * Any click on the view it is attached to calls the owner's toggleFilters.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

class ParentClickListener implements View.OnClickListener {
    final ActivityFeedFragment2 owner;

    ParentClickListener(ActivityFeedFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.toggleFilters();
    }
}
