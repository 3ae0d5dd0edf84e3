/*
 * When connected, opens the event screen for the fragment's eventId, titled via
 * LauncherUtil.getLauncherTitle for that event; without a connection this tap sends the user to
 * login instead.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Navigator;

class EventOpenClickListener implements View.OnClickListener {
    EventOpenClickListener(AgendaFragment agenda) { this.agenda=agenda; }

    final AgendaFragment agenda;

    @Override
    public void onClick(View v) {
        if(agenda.isConnected()){
            Intent i = new Intent();
            i.putExtra("eventid",agenda.eventId);
            Navigator.openWithType(agenda.getActivity(), i, Navigator.EVENT_ACTIVITY, LauncherUtil.getLauncherTitle("95",agenda.eventId), Navigator.OpenType.Activity,false);
        }else{
            agenda.openLogin();
        }
    }
}
