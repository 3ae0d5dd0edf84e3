/*
 * Hides the top_part view while the search action view is expanded and shows it again on collapse.
 * Returning true in both callbacks lets the menu item actually expand and collapse.
 */
package com.melvovio.app.loopdcontainer;

import android.view.MenuItem;
import android.view.View;

import com.melvovio.deutschepostag36783.R;

class TopPartExpandListener implements MenuItem.OnActionExpandListener {

    final LoopdEventTimelineActivity activity;

    TopPartExpandListener(LoopdEventTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.findViewById(R.id.top_part).setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.findViewById(R.id.top_part).setVisibility(View.GONE);
        return true;
    }
}
