/*
 * Click handler that puts the recent-events list into delete mode: it shows the gear_done view,
 * hides the gear view and tells the adapter to enable delete mode, which rebinds every card.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

import com.melvovio.deutschepostag36783.R;

class AccessCodeDoneClickListener implements View.OnClickListener {

    final LoopdAccessCodeActivity activity;

    AccessCodeDoneClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.access_code_recent_events_gear_done).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.access_code_recent_events_gear).setVisibility(View.GONE);
        activity.recentEventsAdapter.enableDeleteMode();
    }
}
