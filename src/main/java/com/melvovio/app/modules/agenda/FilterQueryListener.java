/*
 * Passes each keystroke and each submitted query to the AgendaFragment currently returned by
 * sectionsAdapter, which runs the search itself; with no current fragment the text is dropped, and
 * both callbacks report the event handled.
 */
package com.melvovio.app.modules.agenda;

import androidx.appcompat.widget.SearchView;

class FilterQueryListener implements SearchView.OnQueryTextListener{
    FilterQueryListener(AgendaFragment2 filter) { this.filter=filter; }

    final AgendaFragment2 filter;
    @Override
    public boolean onQueryTextChange(String newText) {
        AgendaFragment fragment = filter.sectionsAdapter.getCurrentFragment();
        if(fragment!=null){
            fragment.searchSessions(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        AgendaFragment fragment = filter.sectionsAdapter.getCurrentFragment();
        if(fragment!=null){
            fragment.searchSessions(query);
        }
        return true;
    }
}
