/*
 * On tap, tags the view with the item at the holder's current adapter position so toggleSelection
 * can read it from the tag; if the holder is unbound the position is -1 and get throws.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class TimeLineItemClickListener implements View.OnClickListener{

    TimeLineItemClickListener(FilterOptionAdapter.FilterViewHolderTimeLine holder, FilterOptionAdapter timeLineAdapter) {
        this.holder = holder;
        this.timeLineAdapter = timeLineAdapter;
    }

    final FilterOptionAdapter.FilterViewHolderTimeLine holder;
    final FilterOptionAdapter timeLineAdapter;

    @Override
    public void onClick(View v) {
        v.setTag( holder.filterAdapter.items.get(holder.getAdapterPosition()));
        holder.filterAdapter.toggleSelection(v);
    }
}
