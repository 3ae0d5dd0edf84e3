/*
 * Passes the index picked in a dialog list to the question list fragment as its new sort mode,
 * ignoring the label.
 */
package com.melvovio.app.modules.askaquestion;

import com.melvovio.app.views.DialogUtils;

class QuestionItemClickListener implements DialogUtils.ListItemClickListener {
    final QuestionListFragment adapter;

    QuestionItemClickListener(QuestionListFragment adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int which, String label) {
        adapter.setSortMode(which);
    }
}
