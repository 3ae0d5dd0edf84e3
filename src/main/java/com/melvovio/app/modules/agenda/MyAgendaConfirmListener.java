/*
 * Confirm-button handler that clears the my-agenda flag on each record in the captured list. It
 * hands each record with the clicked record to the adapter's agenda store, through onItemSelected
 * when opened from my agenda and through onItemAction otherwise, and then refreshes the adapter
 * row at the stored position.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.views.MessageDialog;

import java.util.List;

class MyAgendaConfirmListener implements MessageDialog.IPositiveButtonClickListener {
    final AgendaAdapter presenter;
    final List items;
    final boolean fromMyAgenda;
    final ContentRecord item;
    final int position;

    MyAgendaConfirmListener(AgendaAdapter agendaAdapter, List list, boolean myagenda, ContentRecord record, int pos) {
        presenter = agendaAdapter;
        items = list;
        fromMyAgenda = myagenda;
        item = record;
        position = pos;
    }

    @Override
    public void onPositiveClick(View view, MessageDialog messageBuilderDialog) {
        // The raw list is cast without a check, so an element that is not a ContentRecord throws
        // ClassCastException. With an empty list no record changes, the dialog is not dismissed
        // here, and only the final row refresh runs.
        for (ContentRecord rec : (List<ContentRecord>) items) {
            rec.values.put("ismyagenda", "0");
            if (fromMyAgenda) {
                presenter.agendaStore.onItemSelected(rec, item);
            } else {
                presenter.agendaStore.onItemAction(rec, item);
            }
            presenter.notifyItemChanged(position);
            messageBuilderDialog.dismiss();
        }
        presenter.notifyItemChanged(position);
    }
}
