package com.melvovio.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards grid clicks to the fragment's grid handler, always passing its grid view in place of the
 * clicked parent.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final AbstractListActivity fragment;

    ItemClickListener(AbstractListActivity fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        this.fragment.onGridItemClick(this.fragment.getGridView(), view, i, l);
    }
}
