/*
 * Runs the same marker logic as the view-level scroll listener, but from the ViewTreeObserver,
 * whose callback carries no coordinates, so the offset is read from timeLineScroll.
 */
package com.melvovio.app.modules.agenda;

import android.view.ViewTreeObserver;

/**
 * Verschiebt die Standortleiste mit der Zeitleiste und blendet je nach Scrollposition die Markierung ein oder aus.
 */
class AgendaScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    AgendaScrollListener(AgendaFragment agenda, int anchorOffset, int scrollThreshold) {
        this.agenda=agenda;
        this.anchorOffset=anchorOffset;
        this.scrollThreshold=scrollThreshold;
    }

    @Override
    public void onScrollChanged() {
        int edgeOffset = anchorOffset - (agenda.nowMarkerMargin - agenda.nowScrollOffset);
        int scrollX=agenda.timeLineScroll.getScrollX();
        // Padding is applied before the marker check, so the location column follows the scroll
        // even when there is no marker.
        agenda.locationTimeLine.setPadding(scrollX+8,0,0,0);
        if(agenda.nowMarkerMargin<=0) return;
        // More than scrollThreshold past the marker it shows; otherwise it shows only while
        // nowScrollOffset minus edgeOffset exceeds scrollX minus scrollThreshold.
        if(scrollX -scrollThreshold>agenda.nowMarkerMargin){
            agenda.showNowMarker();
        }else{
            if(agenda.nowScrollOffset-edgeOffset > scrollX-scrollThreshold){
                agenda.showNowMarker();
            }else{
                agenda.hideNowMarker();
            }
        }
    }

    final AgendaFragment agenda;
    final int anchorOffset;
    final int scrollThreshold;
}
