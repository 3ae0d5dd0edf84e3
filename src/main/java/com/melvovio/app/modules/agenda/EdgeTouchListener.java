/*
 * Claims every touch within headerHeight of the RecyclerView's top and, with an empty
 * onTouchEvent, swallows it; e.g. with headerHeight 120 a touch at y 80 is taken while y 200
 * reaches the rows.
 */
package com.melvovio.app.modules.agenda;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class EdgeTouchListener implements RecyclerView.OnItemTouchListener {
    EdgeTouchListener(StickyHeaderDecoration host) { this.host=host; }
    final StickyHeaderDecoration host;

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        return e.getY() <= host.headerHeight;
    }

    @Override public void onTouchEvent(@NonNull RecyclerView rv,@NonNull MotionEvent e) {}
    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
