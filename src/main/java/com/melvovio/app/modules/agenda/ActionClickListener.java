/*
 * Forwards any click on the view it is attached to as a filter-click callback on the fragment's
 * listener.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final AgendaFragment fragment;

    ActionClickListener(AgendaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.onFilterClicked();
    }
}
