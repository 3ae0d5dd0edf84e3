/*
 * Removes an event from the recent list on tap. It resets the event's timestamp and
 * datafromgeteventcall to "0" in the events table, deletes its launchers rows, and then tells the
 * adapter's deletedListener.
 */
package com.melvovio.app.loopdcontainer;

import android.content.ContentValues;
import android.view.View;

import com.melvovio.app.utils.database.DatabaseHelper;

class EventDeleteClickListener implements View.OnClickListener {

    final RecentEventsAdapter adapter;
    final RecentEventsAdapter.EventCardViewHolder holder;

    EventDeleteClickListener(RecentEventsAdapter adapter, RecentEventsAdapter.EventCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ContentValues values = new ContentValues();
        values.put("timestamp", "0");
        values.put("datafromgeteventcall", "0");

        // The events row itself stays in place. Refreshing the list is left to deletedListener,
        // because the adapter is not notified here.
        DatabaseHelper.updateWithArgs("events", values, "id = ?", new String[]{holder.eventId});
        DatabaseHelper.deleteRows("launchers", "eventid", holder.eventId);
        if(adapter.deletedListener != null) {
            adapter.deletedListener.onEventDeleted();
        }
    }
}
