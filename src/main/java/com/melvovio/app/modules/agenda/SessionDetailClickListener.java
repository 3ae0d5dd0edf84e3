/*
 * Opens the session detail activity for a tapped meeting record, passing its id and the
 * isFromAgendaMeeting flag, with the title taken from the theme string session_title_detail.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;

class SessionDetailClickListener implements View.OnClickListener{
    SessionDetailClickListener(AgendaAdapter delegate, ContentRecord item) {
        this.delegate = delegate;
        this.item = item;
    }

    final AgendaAdapter delegate;
    final ContentRecord item;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("id",item.getText("id"));
        intent.putExtra("isFromAgendaMeeting",true);
        // Unlike the agenda row listener, it opens the detail screen whatever the adapter's
        // filterKey is.
        Navigator.openWithType(delegate.activity,intent,Navigator.sessionDetailName,ThemeColors.getString("session_title_detail"), Navigator.OpenType.Activity,false);
    }
}
