/*
 * Filters the timeline's event adapter with the same query on every text change and on submit. The
 * null check skips filtering until eventAdapter exists, and returning true marks the query as
 * handled.
 */
package com.melvovio.app.loopdcontainer;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final LoopdEventTimelineActivity activity;

    SearchQueryListener(LoopdEventTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(activity.eventAdapter != null) {
            activity.eventAdapter.filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if(activity.eventAdapter != null) {
            activity.eventAdapter.filter(query);
        }
        return true;
    }
}
