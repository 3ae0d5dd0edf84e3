/*
 * Filters the session adapter with the query, both on submit and on every text change. It does
 * nothing while no adapter is set.
 */
package com.melvovio.app.modules.askaquestion;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final AskQuestionFragment owner;

    SearchQueryListener(AskQuestionFragment owner){
        this.owner = owner;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        if(this.owner.sessionAdapter != null) {
            this.owner.sessionAdapter.filter(query);
        }
        // Returning true marks the event as handled, so SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(this.owner.sessionAdapter != null) {
            this.owner.sessionAdapter.filter(newText);
        }
        return true;
    }
}
