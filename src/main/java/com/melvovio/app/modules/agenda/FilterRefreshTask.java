/*
 * Runnable that reloads the fragment's location or track filter data according to its current
 * filter type. When no agenda filter name is set, it applies a default selection, then updates
 * that filter's view and refreshes the pager. Any other filter type does nothing.
 */
package com.melvovio.app.modules.agenda;

class FilterRefreshTask implements Runnable
{

	@Override
	public void run()
	{
		
        if (feed.filterType == AgendaFragment2.FILTER_VIEW_TYPE.Location) {
			// With isMyAgenda set, the reload and default selection run before the refresh call.
			// Otherwise the refresh runs first with false, then the reload and selection.
			if (feed.isMyAgenda) {
                feed.reloadLocations(true);
                if (feed.myAgendaFilterName == null) {
                    feed.applyLocationSelection(true);
                }
                feed.refreshLocationsAndSelect(true);
            } else {
                feed.refreshLocationsAndSelect(false);
                feed.reloadLocations(true);
                if (feed.myAgendaFilterName == null) {
                    feed.applyLocationSelection(true);
                }
            }
            feed.updateLocationFilterView();
		}
		
        if (feed.filterType == AgendaFragment2.FILTER_VIEW_TYPE.Track) {
			if (feed.isMyAgenda) {
                feed.loadMyAgendaTracks(true,feed.isMyAgenda);
                if (feed.myAgendaFilterName == null)
                    feed.applyTrackSelection(true);
                feed.loadTracks(true,feed.isMyAgenda);
            } else {
                feed.loadTracks(false,feed.isMyAgenda);
                feed.loadMyAgendaTracks(true,feed.isMyAgenda);
                if (feed.myAgendaFilterName == null) {
                    feed.applyTrackSelection(true);
                }
            }
            feed.updateTrackFilterView();
		}
		
        // The pager refresh runs once, after whichever filter view was updated.
        if (feed.filterType == AgendaFragment2.FILTER_VIEW_TYPE.Track || feed.filterType == AgendaFragment2.FILTER_VIEW_TYPE.Location) {
            feed.refreshPager();
		}
	}
	
	
	final AgendaFragment2 feed;

	FilterRefreshTask(AgendaFragment2 fragment)
	{
		feed = fragment;
	}

}
