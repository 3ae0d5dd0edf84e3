/*
 * Positive-button handler that sets each given record's agenda flag to "0". It passes the record
 * to the adapter's agenda store, using the selected or action path chosen by the isMyAgenda flag,
 * then asks the adapter to redraw one row position.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.views.MessageDialog;

import java.util.List;

class AgendaBulkRemoveListener implements MessageDialog.IPositiveButtonClickListener
{

	@Override
	public void onPositiveClick(View v, MessageDialog dialog)
	{
		for (ContentRecord cr : (List<ContentRecord>) items) {
            cr.values.put("ismyagenda", "0");
            if (isMyAgenda) {
                 adapter.agendaStore.onItemSelected(cr, null);
            } else {
                 adapter.agendaStore.onItemAction(cr, null);
            }
            // The row at that position is redrawn once per item.
            adapter.notifyItemChanged(position);
            dialog.dismiss();
        }
	}
	final List items;
	final boolean isMyAgenda;
	/**
	 * The adapter position to redraw after each record; it is final and set at construction, so it
	 * stays the same for every record.
	 */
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
