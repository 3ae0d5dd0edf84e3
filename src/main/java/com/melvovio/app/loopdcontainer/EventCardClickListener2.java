/*
 * Opens the event behind a recent-events card when the card is tapped.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

import com.melvovio.app.utils.EventOpener;

class EventCardClickListener2 implements View.OnClickListener {

    final RecentEventsAdapter adapter;
    final RecentEventsAdapter.EventCardViewHolder holder;

    EventCardClickListener2(RecentEventsAdapter adapter, RecentEventsAdapter.EventCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The holder is kept rather than the id, so the id read here is the one the holder was
        // last bound with; without a context or an id the tap is ignored.
        if(adapter.context == null || holder.eventId == null) {
            return;
        }

        EventOpener.openEvent(adapter.context, holder.eventId, false);
    }
}
