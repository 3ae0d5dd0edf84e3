/*
 * Keeps the location column aligned with the horizontal scroll and toggles the now marker; a
 * nowMarkerMargin of zero or less means no marker, so only the padding is updated.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class AgendaScrollChangeListener implements View.OnScrollChangeListener {
    AgendaScrollChangeListener(AgendaFragment agenda,int anchorOffset, int scrollThreshold) {
        this.agenda=agenda;
        this.anchorOffset=anchorOffset;
        this.scrollThreshold=scrollThreshold;
    }

    final int anchorOffset;
    final int scrollThreshold;

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        agenda.locationTimeLine.setPadding(scrollX+8,0,0,0);
        int edgeOffset = anchorOffset - (agenda.nowMarkerMargin - agenda.nowScrollOffset);
        if(agenda.nowMarkerMargin<=0) return;
        // E.g. anchorOffset 100, margin 500, nowScrollOffset 300 and threshold 50 give edgeOffset
        // -100; scrollX 400 shows the marker (400 > 350), scrollX 500 hides it (400 > 450 fails).
        if(scrollX - scrollThreshold>agenda.nowMarkerMargin){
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
}
