/*
 * Base for list and grid screens hosted in a fragment: it finds the list (android.R.id.list) or
 * grid (R.id.grid) in the root view on every call rather than caching it. Subclasses call
 * setListAdapter or setGridAdapter once the view exists, which attaches the adapter plus a click
 * listener that calls back into onListItemClick or onGridItemClick. Layouts with a search box get
 * a localized hint when the view is created.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.deutschepostag36783.R;

public abstract class AbstractListActivity extends BaseFragment {

    /** Set by list screens shown as a page fragment rather than as their own activity. */
    protected boolean fragmentMode;

    public void isFragment(boolean fragmentMode) {
        this.fragmentMode = fragmentMode;
    }

    /**
     * Returns null before the view is created or after it is gone, because getListView does.
     */
    public ListAdapter getListAdapter() {
        if (getListView() == null) {
            return null;
        }
        return getListView().getAdapter();
    }

    /**
     * A view with that id that is not a ListView makes the cast throw ClassCastException.
     */
    public ListView getListView() {
        if (getRootView() == null) {
            return null;
        }
        return (ListView) getRootView().findViewById(android.R.id.list);
    }

    GridView getGridView() {
        if (getRootView() == null) {
            return null;
        }
        return (GridView) getRootView().findViewById(R.id.grid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the list listener is cleared here, so ItemClickForwarder no longer holds this
        // fragment once the view is torn down.
        if (getListView() != null) {
            getListView().setOnItemClickListener(null);
        }
    }

    /**
     * Empty hook; subclasses override it to handle grid clicks.
     */
    public void onGridItemClick(GridView gridView, View v, int position, long id) {
    }

    public void onListItemClick(ListView gridView, View v, int position, long id) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search box is optional, so only layouts that contain R.id.search_box get the hint.
        EditText search = (EditText) view.findViewById(R.id.search_box);
        if (search != null) {
            TextViewHelper.setEditTextHint(search, "general_label_search");
        }
    }

    public void setGridAdapter(ListAdapter listAdapter) {
        if (getGridView() == null) {
            return;
        }
        getGridView().setAdapter(listAdapter);
        getGridView().setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Does nothing if there is no list view yet, so call it after onViewCreated.
     */
    public void setListAdapter(ListAdapter listAdapter) {
        if (getListView() == null) {
            return;
        }
        getListView().setAdapter(listAdapter);
        getListView().setOnItemClickListener(new ItemClickForwarder(this));
    }
}
