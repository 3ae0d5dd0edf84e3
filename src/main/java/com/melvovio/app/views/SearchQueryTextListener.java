package com.melvovio.app.views;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;

/**
 * Passes the search text on: to the controller's listener when it has one, otherwise it filters
 * the list of the list screen or fragment the controller was built with.
 */
class SearchQueryTextListener implements SearchView.OnQueryTextListener {
	final SearchMenuController controller;

	SearchQueryTextListener(SearchMenuController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (controller.listener != null) {
			controller.listener.onQueryTextSubmit(query);
		} else {
			filter(query);
		}
		// Handled here, so the search view starts no search activity of its own.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (controller.listener != null) {
			controller.listener.onTextChanged(newText, newText == null ? 0 : newText.length());
		} else {
			filter(newText);
		}
		return true;
	}

	private void filter(String text) {
		ListAdapter adapter = null;
		if (controller.activity != null) {
			adapter = controller.activity.getListAdapter();
		} else if (controller.fragment != null && controller.fragment.getView() != null) {
			View list = controller.fragment.getView().findViewById(android.R.id.list);
			if (list instanceof AbsListView) {
				Adapter a = ((AbsListView) list).getAdapter();
				adapter = a instanceof ListAdapter ? (ListAdapter) a : null;
			}
		}
		if (adapter instanceof Filterable) {
			((Filterable) adapter).getFilter().filter(text);
		}
	}
}
