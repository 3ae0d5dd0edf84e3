package com.melvovio.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list clicks to the fragment's grid handler, always passing gridView in place of the
 * clicked parent.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final DiscoverObserver fragment;

    ItemClickListener(DiscoverObserver fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        this.fragment.onGridItemClick(this.fragment.gridView, view, i, l);
    }
}
