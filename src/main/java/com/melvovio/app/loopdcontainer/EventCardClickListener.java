/*
 * Opens the splash screen for the event bound to a timeline card when the card is clicked, marking
 * the launch as coming from the event list.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.view.View;

class EventCardClickListener implements View.OnClickListener {
    final TimelineEventsAdapter adapter;
    final TimelineEventsAdapter.EventCardViewHolder holder;

    EventCardClickListener(TimelineEventsAdapter adapter, TimelineEventsAdapter.EventCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onClick( View v ) {
        // Does nothing while the adapter has no context or the holder has not yet been given an
        // event id.
        if (adapter.context != null && holder.eventId != null) {
            Intent intent = new Intent(adapter.context, LoopdSplashActivity.class);
            intent.putExtra(LoopdSplashActivity.fromEventListExtra, true);
            intent.putExtra("eventid", holder.eventId);
            adapter.context.startActivity(intent);
        }
    }
}
