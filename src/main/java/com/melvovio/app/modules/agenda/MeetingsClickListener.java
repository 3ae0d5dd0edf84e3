/*
 * Opens PendingMeetingsFragment, addressed by its canonical class name, as an activity titled
 * "Meetings" with an empty intent; unlike the event button it makes no connection check.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class MeetingsClickListener implements View.OnClickListener {
    MeetingsClickListener(AgendaFragment agenda) { this.agenda=agenda; }

    final AgendaFragment agenda;

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
            Navigator.openWithType(agenda.getActivity(), i, PendingMeetingsFragment.class.getCanonicalName(), "Meetings", Navigator.OpenType.Activity,false);

    }
}
