/*
 * Confirm-button handler that clears the my-agenda flag on each record in the captured list. It
 * passes each record with the clicked record to the agenda fragment, through onItemSelected or
 * onItemAction depending on whether it was opened from my agenda.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.views.MessageDialog;

import java.util.List;

class MyAgendaHolderConfirmListener implements MessageDialog.IPositiveButtonClickListener {
    final AgendaFragment adapter;
    final List items;
    final boolean fromMyAgenda;
    final ContentRecord item;
    final AgendaFragment.AgendaViewHolder holder;

    MyAgendaHolderConfirmListener(AgendaFragment agendaAdapter, List list, boolean myagenda, ContentRecord record, AgendaFragment.AgendaViewHolder vh) {
        adapter = agendaAdapter;
        items = list;
        fromMyAgenda = myagenda;
        item = record;
        holder = vh;
    }

    @Override
    public void onPositiveClick(View view, MessageDialog messageBuilderDialog) {
        for (ContentRecord rec : (List<ContentRecord>) items) {
            rec.values.put("ismyagenda", "0");
            if (fromMyAgenda) {
                adapter.onItemSelected(rec, item);
            } else {
                adapter.onItemAction(rec, item);
            }
            // The holder is rebound with each record as it changes. After the loop it is bound
            // with the clicked item, so that record is what the row finally shows.
            adapter.bindSessionRow(holder, rec);
            messageBuilderDialog.dismiss();
        }
        adapter.bindSessionRow(holder, item);
    }
}
