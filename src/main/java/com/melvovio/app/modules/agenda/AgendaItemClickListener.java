/*
 * Opens the session detail screen as an activity when an agenda record's row is clicked. Records
 * with a meeting status are opened with a meeting flag. Others carry agenda flags plus the
 * record's own agenda membership value. Both paths pass the record id and the same localized
 * title.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;

class AgendaItemClickListener implements View.OnClickListener
{
	final AgendaFragment adapter;

	@Override
	public void onClick(View v)
	{
		// Any non-null meetingstatus value selects the meeting path.
		if (item.getText("meetingstatus") != null) {

            Intent intent = new Intent();
            intent.putExtra("id", item.getText("id"));
            intent.putExtra("isFromAgendaMeeting", true);
            Navigator.openWithType(adapter.getActivity(), intent, Navigator.sessionDetailName, ThemeColors.getString("session_title_detail"), Navigator.OpenType.Activity, true);
        } else {

            Intent intent = new Intent();
            intent.putExtra("id", item.getText("id"));
            intent.putExtra("isFromAgenda", true);
            // Forwarded as text and may be null if the record has no such field.
            intent.putExtra("myagenda", item.getText("ismyagenda"));
            intent.putExtra("isModuleAgenda", true);
            Navigator.openWithType(adapter.getActivity(), intent, Navigator.sessionDetailName, ThemeColors.getString("session_title_detail"), Navigator.OpenType.Activity, true);
        }
	}

	AgendaItemClickListener(AgendaFragment fragment, ContentRecord item)
	{
		this.adapter = fragment;
		this.item = item;
	}

	final ContentRecord item;
}
