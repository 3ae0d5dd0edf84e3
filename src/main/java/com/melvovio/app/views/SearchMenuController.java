/*
 * Wires a search action into an options menu. Each constructor records one owner (a fragment, a
 * context with a TextChangedListener, or a list activity) plus a context when one can be found,
 * and leaves the other owner fields null. onCreateOptionsMenu inflates the search menu, localizes
 * and tints the item, and attaches queryListener to its SearchView. Until that call, getSearchView
 * and getSearchItem return null.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.melvovio.app.AbstractListActivity;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.deutschepostag36783.R;

public class SearchMenuController {

    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Field initializers run before any constructor body, so the listener gets this controller
     * before fragment, activity or listener are assigned.
     */
    public SearchView.OnQueryTextListener queryListener = new SearchQueryTextListener(this);
    private Context context;

    public SearchMenuController(Fragment fragment) {
        // A null fragment or activity leaves context null instead of failing.
        if (fragment != null) {
            this.context = fragment.getContext();
        }
        this.fragment = fragment;
    }

    public SearchMenuController(Context context, TextChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public SearchMenuController(AbstractListActivity listActivity) {
        if (listActivity != null) {
            this.context = listActivity.getContext();
        }
        this.activity = listActivity;
    }

    Fragment fragment;
    AbstractListActivity activity;
    TextChangedListener listener;

    public SearchView getSearchView() {
        return searchView;
    }

    public MenuItem getSearchItem() {
        return searchItem;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_search, menu);
        searchItem = menu.findItem(R.id.search);
        searchItem.setTitle(Localization.ThemeColors.getString("general_label_search"));
        searchItem.setIcon(ViewHelper.tintDrawable(searchItem.getIcon(), Localization.ThemeColors.getColor("navigationColor")));
        // always shown, with a collapsible action view
        searchItem.setShowAsAction(10);
        // The SearchView comes from the inflated item's action view, so this cast and the listener
        // hookup depend on menu_search declaring one.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    public interface TextChangedListener {
        void onTextChanged(CharSequence s, int count);
        void onQueryTextSubmit(String query);
    }
}
