/*
 * Click handler for a pending-meeting row. It opens the session detail screen as an activity,
 * passing the record's id, a flag marking the agenda-meetings origin, and the localized session
 * detail title.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;

class MeetingClickListener implements View.OnClickListener {
    final ContentRecord item;
    final PendingMeetingsFragment.MeetingAdapter meetingAdapter;

    MeetingClickListener(
            PendingMeetingsFragment.MeetingAdapter meetingAdapter, ContentRecord item) {
        this.meetingAdapter = meetingAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("id", item.getText("id"));
        intent.putExtra("isFromAgendaMeeting", true);
        // The activity comes from the adapter's fragment, so the fragment must be attached when
        // the row is clicked.
        Navigator.openWithType(meetingAdapter.fragment.getActivity(),
                intent, Navigator.sessionDetailName, ThemeColors.getLabel("session_title_detail"), Navigator.OpenType.Activity, false);
    }
}
