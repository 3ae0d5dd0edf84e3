/*
 * Handles taps on the event list. It resolves the tapped position to a record, stores that
 * record's id as the session event, and opens the splash screen flagged as coming from the event
 * list with the same id as an extra.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;

class EventItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final LoopdEventTimelineActivity activity;

    EventItemClickListener(LoopdEventTimelineActivity activity) {
        this.activity = activity;
    }

    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        Object object = null;

        // A non-empty filtered list means a filter is in effect, so the position indexes into it;
        // otherwise it indexes the full list.
        if( activity.filteredItems.size() > 0 ){
            object = activity.filteredItems.get(position);
        } else {
            object = activity.listItems.get(position);
        }

        // Rows that are not ContentRecord instances are ignored and start nothing.
        if( object instanceof ContentRecord ) {
            ContentRecord event = (ContentRecord)object;
            Intent intent = new Intent(activity, LoopdSplashActivity.class);
            intent.putExtra( LoopdSplashActivity.fromEventListExtra, true);
            intent.putExtra("eventid", event.getText("id"));
            EventSession.getInstance().setEventId(activity, event.getText("id"));

            activity.startActivity(intent);
        }
    }
}
