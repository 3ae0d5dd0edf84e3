/*
 * Click handler that leaves delete mode on the recent-events list: it shows the gear view, hides
 * gear_done and tells the adapter to disable delete mode, which rebinds every card without delete
 * buttons.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

import com.melvovio.deutschepostag36783.R;

class AccessCodeGearClickListener implements View.OnClickListener {

    final LoopdAccessCodeActivity activity;

    AccessCodeGearClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.access_code_recent_events_gear).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.access_code_recent_events_gear_done).setVisibility(View.GONE);
        activity.recentEventsAdapter.disableDeleteMode();
    }
}
