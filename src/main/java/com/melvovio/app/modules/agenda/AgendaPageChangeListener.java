/*
 * Reacts to the agenda ViewPager switching pages: it sets the fragment's my-agenda flag from the
 * page index and records an analytics page view. It then brings the location or track filter back
 * in line with the selected page. It reads and writes the fragment's shared fields (isMyAgenda,
 * filterType, filterName, myAgendaFilterName) directly, and the fragment must have arguments, or
 * getArguments() returns null and this throws. The scroll callbacks do nothing.
 */
package com.melvovio.app.modules.agenda;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;

class AgendaPageChangeListener
        implements ViewPager.OnPageChangeListener {
    final AgendaFragment2 fragment;

    AgendaPageChangeListener(
            AgendaFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionoffset, int positionoffsetpixels) {

    }

    @Override
    public void onPageSelected(int pagePosition) {
        // the second page holds the personal agenda
        fragment.isMyAgenda = pagePosition == 1;
        if (fragment.isMyAgenda) {
            // When the arguments have no launcherid, the extra is sent as an empty string.
            AnalyticsTracker.INSTANCE.trackPageViewWithExtra("launcher", fragment.getArguments().getString("launcherid", ""), "myagenda");
        } else {
            AnalyticsTracker.INSTANCE.trackPageViewWithExtra("launcher",fragment.getArguments().getString("launcherid", ""), "agenda");
        }
        // On the my-agenda page, locations are reloaded only when the my-agenda filter name
        // differs from the shared one, ignoring case. With equal names nothing reloads, but the
        // filter view is still updated and the list hidden.
        if (AgendaFragment2.FILTER_VIEW_TYPE.Location == fragment.filterType) {
            if (fragment.isMyAgenda) {
                if (fragment.myAgendaFilterName != null) {
                    if (!fragment.myAgendaFilterName.equalsIgnoreCase(fragment.filterName)) {
                        fragment.reloadLocations(true);
                        if (fragment.myAgendaFilterName == null) {
                            fragment.applyLocationSelection(true);
                            fragment.selectMyAgendaLocation(true);
                        }
                        fragment.refreshPager();
                    }
                } else {
                    // With no my-agenda filter name yet, the location selection is applied and the
                    // my-agenda location selected before the pager refreshes.
                    fragment.applyLocationSelection(true);
                    fragment.selectMyAgendaLocation(true);
                    fragment.refreshPager();
                }
            } else {
                // On the general page the label shows the shared filter name instead of reloading.
                fragment.filterNameText.setText(fragment.filterName);
            }

            fragment.updateLocationFilterView();
            fragment.hideFilterList();
        }
        // The track branch follows the location branch, but it loads tracks for the current page
        // and applies the track selection with false when no my-agenda name exists.
        if (AgendaFragment2.FILTER_VIEW_TYPE.Track == fragment.filterType) {
            if (fragment.isMyAgenda) {
                if (fragment.myAgendaFilterName != null) {
                    if (!fragment.myAgendaFilterName.equalsIgnoreCase(fragment.filterName)) {
                        fragment.loadMyAgendaTracks(true, fragment.isMyAgenda);
                        if (fragment.myAgendaFilterName == null) {
                            fragment.applyTrackSelection(true);
                            fragment.loadTracks(true, fragment.isMyAgenda);
                        }
                        fragment.loadTracks(true, fragment.isMyAgenda);
                        fragment.refreshPager();
                    }
                } else {
                    fragment.applyTrackSelection(false);
                    fragment.loadTracks(true, fragment.isMyAgenda);
                    fragment.refreshPager();
                }
            } else {
                fragment.filterNameText.setText(fragment.filterName);
            }

            fragment.updateTrackFilterView();
            fragment.hideFilterList();
            AppConfig.Dev.logTagged("NTRACK mFilterNameStringMyAgenda ", fragment.myAgendaFilterName);
            AppConfig.Dev.logTagged("NTRACK mFilterNameString ", fragment.filterName);
        }
        // The meetings filter is kept only on the my-agenda page. On page 0 it is reset to the
        // initial filter from the current agenda settings.
        if (fragment.filterType == AgendaFragment2.FILTER_VIEW_TYPE.MEETINGS && !fragment.isMyAgenda) {
            fragment.setFilterType(AgendaSettings.getCurrent().getInitialFilter(), true);
        }

    }

    @Override
    public void onPageScrollStateChanged(int pagePosition) {

    }
}
