/*
 * Passes the whole text of the topic search field to the fragment's adapter after each edit. Only
 * afterTextChanged does anything; the two earlier callbacks are left empty.
 */
package com.melvovio.app.modules.activityFeed1;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the topic list by the text typed in the search field.
 */
class TopicSearchWatcher implements TextWatcher {
    final SelectTopicFragment fragment;

    TopicSearchWatcher(SelectTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The adapter may not be set yet when typing starts, and edits made before then are not
        // filtered.
        if (this.fragment.adapter != null) {
            this.fragment.adapter.filter(s.toString());
        }
    }
}
