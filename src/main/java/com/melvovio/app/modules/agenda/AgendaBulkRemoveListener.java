package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.views.ContactRequestObserver;

import java.util.List;

class AgendaBulkRemoveListener implements ContactRequestObserver.IPositiveButtonClickListener
{

	@Override
	public void onPositiveClick(View v, ContactRequestObserver dialog)
	{
		// The list is unchecked; a non-ContentRecord element throws ClassCastException here.
		for (ContentRecord cr : (List<ContentRecord>) items) {
            cr.values.put("ismyagenda", "0");
            if (isMyAgenda) {
                 adapter.agendaStore.removeFromMyAgenda(cr, null);
            } else {
                 adapter.agendaStore.addToMyAgenda(cr, null);
            }
            // The same position is removed once per item, so a list of n items removes n rows
            // starting at that index.
            adapter.removeItemAt(position);
            // Runs once per item, and never on an empty list.
            dialog.dismiss();
        }
	}
	final List items;
	final boolean isMyAgenda;
	final int position;
	final AgendaAdapter adapter;

	AgendaBulkRemoveListener(AgendaAdapter agendaAdapter, List items, boolean isMyAgenda, int position)
	{
		adapter = agendaAdapter;
		this.items = items;
		this.isMyAgenda = isMyAgenda;
		this.position = position;
	}

}
