/*
 * Passes item clicks on the list to AbstractListActivity.onListItemClick.
 */
package com.melvovio.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards {@link AdapterView.OnItemClickListener#onItemClick} of the list
 * to {@link AbstractListActivity#onListItemClick}.
 */
class ItemClickForwarder implements AdapterView.OnItemClickListener {

    final AbstractListActivity listActivity;

    ItemClickForwarder(AbstractListActivity listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Passes the fragment's current ListView rather than the parent argument.
        listActivity.onListItemClick(listActivity.getListView(), v, position, id);
    }
}
