/*
 * Filters CheckinListFragment2's list from its search view: submitting hides the keyboard and
 * filters by the query, and clearing the text resets the filter with an empty string.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.utils.StringUtils;

class SearchQueryListener2 implements SearchView.OnQueryTextListener {
    final CheckinListFragment2 fragment;

    SearchQueryListener2(CheckinListFragment2 listFragment) {
        fragment = listFragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Non-blank edits do nothing, so filtering happens only on submit; returning true marks
        // the event as handled.
        if (StringUtils.isBlank(newText)) {
            fragment.filterList("");
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.searchView.getWindowToken(), 0);
        fragment.filterList(query);
        return true;
    }
}
