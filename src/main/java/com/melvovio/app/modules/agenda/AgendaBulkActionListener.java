/*
 * Confirmation handler for a message dialog. On the positive button it sets the agenda flag of
 * each given record to "0". It then hands each record to the fragment's selected or action
 * callback, chosen by the flag, and rebinds the given row holder.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.views.MessageDialog;

import java.util.List;

class AgendaBulkActionListener implements MessageDialog.IPositiveButtonClickListener
{
	@Override
	public void onPositiveClick(View v, MessageDialog dialog)
	{
		for (ContentRecord cr : (List<ContentRecord>) items) {
            // Set before the callback and the rebind, so both read "0".
            cr.values.put("ismyagenda", "0");
            if(isMyAgenda)
                this.adapter.onItemSelected(cr, null);
            else
                this.adapter.onItemAction(cr, null);
            adapter.bindSessionRow(holder, cr);
            dialog.dismiss();
        }
	}
	final List items;
	final boolean isMyAgenda;
	final AgendaFragment adapter;
	final AgendaFragment.AgendaViewHolder holder;

	AgendaBulkActionListener(AgendaFragment fragment, List items, boolean isMyAgenda, AgendaFragment.AgendaViewHolder holder)
	{
		this.adapter = fragment;
		this.items = items;
		this.isMyAgenda = isMyAgenda;
		this.holder = holder;
	}

}
