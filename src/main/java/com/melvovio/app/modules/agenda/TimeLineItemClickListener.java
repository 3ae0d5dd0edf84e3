package com.melvovio.app.modules.agenda;

import android.view.View;

/**
 * Toggles the tapped timeline filter in the adapter's selection.
 */
class TimeLineItemClickListener implements View.OnClickListener{

    TimeLineItemClickListener(AgendaFilterAdapter.FilterViewHolderTimeLine holder, AgendaFilterAdapter timeLineAdapter) {
        this.holder = holder;
        this.timeLineAdapter = timeLineAdapter;
    }

    final AgendaFilterAdapter.FilterViewHolderTimeLine holder;
    final AgendaFilterAdapter timeLineAdapter;

    @Override
    public void onClick(View v) {
        // toggleSelection reads the item from the tag, so the tag must be set before that call.
        v.setTag( holder.filterAdapter.items.get(holder.f()));
        holder.filterAdapter.toggleSelection(v);
    }
}
