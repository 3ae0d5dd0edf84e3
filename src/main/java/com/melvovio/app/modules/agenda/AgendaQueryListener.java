/*
 * Turns search-box text into an agenda query. Non-blank text selects the session search query,
 * joined by UNION with the meeting query when my-agenda is available, puts the text into it and
 * asks the fragment to load it. Blank text reloads the unfiltered allSessionsQuery.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.utils.StringUtils;

import java.util.regex.Matcher;

class AgendaQueryListener implements SearchView.OnQueryTextListener {
    AgendaQueryListener(AgendaFragment agenda) { this.agenda=agenda; }

    final AgendaFragment agenda;
    @Override
    public boolean onQueryTextChange(String newText) {
        // Only live typing hides the empty-state view and re-shows the list; submit leaves both as
        // they are.
        agenda.emptyContainer.setVisibility(View.GONE);
        agenda.agendaListContainer.setVisibility(View.VISIBLE);
        agenda.searchText=newText;
        if (!StringUtils.isBlank(newText.trim())) {
            if(AgendaSettings.isMyAgendaAvailable())
                agenda.allMeetingsQuery =  FavoritesFragment.getSearchSessionsQuery() + FavoritesFragment.sessionSearchFilter + " UNION "  + FavoritesFragment.getMeetingQuery() + FavoritesFragment.meetingSearchFilter;
            else
                agenda.allMeetingsQuery = FavoritesFragment.getSearchSessionsQuery()  + FavoritesFragment.sessionSearchFilter;
            String searchedText = newText;
            // Doubling each quote keeps the text inside the quoted literal, e.g. O'Neil becomes
            // O''Neil.
            if(newText.contains("'"))
                searchedText = newText.replaceAll("'", "''");
            // Every occurrence of "word" in the template is replaced; quoteReplacement stops a $
            // or backslash in the text from being read as a group reference by replaceAll.
            agenda.allMeetingsQuery = agenda.allMeetingsQuery.replaceAll("word", Matcher.quoteReplacement(searchedText));
            if(!StringUtils.isBlank(newText.trim()))
                agenda.requestAgenda(agenda.allMeetingsQuery,100031);
            else
                agenda.requestAgenda(agenda.allSessionsQuery,100030);
        } else {
            // Search results are requested with code 100031 and the unfiltered list with 100030.
            agenda.requestAgenda(agenda.allSessionsQuery, 100030);
        }
        // Returning true marks the event as handled by this listener.
        return true;
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        agenda.searchText=query;
        if (!StringUtils.isBlank(query.trim())) {
            if(AgendaSettings.isMyAgendaAvailable())
                agenda.allMeetingsQuery =  FavoritesFragment.getSearchSessionsQuery() + FavoritesFragment.sessionSearchFilter + " UNION "  + FavoritesFragment.getMeetingQuery() + FavoritesFragment.meetingSearchFilter;
            else
                agenda.allMeetingsQuery = FavoritesFragment.getSearchSessionsQuery()  + FavoritesFragment.sessionSearchFilter;
            String searchedText = query;
            if(query.contains("'"))
                searchedText = query.replaceAll("'","''");
            agenda.allMeetingsQuery = agenda.allMeetingsQuery.replaceAll("word", Matcher.quoteReplacement(searchedText));
            agenda.requestAgenda(agenda.allMeetingsQuery,100031);
        } else {
            agenda.requestAgenda(agenda.allSessionsQuery, 100030);
        }
        return true;
    }
}
