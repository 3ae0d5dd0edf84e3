/*
 * Forwards a row tap to the WordAdapter's itemClickListener with the row's item and the position
 * captured when this listener was built, not re-read at click time; if no listener is set the tap
 * is ignored.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class ItemClickListener implements View.OnClickListener{
    ItemClickListener(WordAdapter.ViewHolder holder, AgendaRow row, int position) {
        this.holder = holder;
        this.row = row;
        this.position = position;
    }

    final int position;
    final WordAdapter.ViewHolder holder;
    final AgendaRow row;

    @Override
    public void onClick(View v) {
        if (holder.wordAdapter.itemClickListener == null) return;
        holder.wordAdapter.itemClickListener.onItemClick(row.item, position);
    }
}
