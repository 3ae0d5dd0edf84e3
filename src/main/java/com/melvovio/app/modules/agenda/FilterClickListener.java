/*
 * Handles a tap on a filter row. It takes the ContentRecord from the view's tag and remembers its
 * label text as the selection. It then notifies the listener, redraws the rows and hides the list.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;

class FilterClickListener implements View.OnClickListener {
    final FilterAdapter owner;

    FilterClickListener(FilterAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View itemView) {
        ContentRecord record = (ContentRecord)itemView.getTag();
        owner.selectedValue = record.getText(owner.labelKey);
        owner.listener.onFilterSelected(record);
        owner.notifyDataSetChanged();
        owner.recyclerView.setVisibility(View.GONE);
    }
}
