/*
 * Keeps the fast-scroll handle in step with list scrolling. On each scroll event while the list is
 * moving, the scroll offset is turned into a fraction of the scrollable range and mapped onto the
 * scroller's height.
 */
package com.melvovio.app.modules.agenda;

import androidx.recyclerview.widget.RecyclerView;

class FastScrollListener extends RecyclerView.OnScrollListener {
    final RecyclerViewFastScroller scroller;

    FastScrollListener(RecyclerViewFastScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int xDirection, int yDirection) {
        // Events that arrive while the list is idle are ignored, so only active scrolling moves
        // the handle.
        if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        final float verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
        final float verticalScrollRange = recyclerView.computeVerticalScrollRange();
        // Example: offset 500, range 2000 and viewHeight 1000 give 500 / 1000 = 0.5, so the handle
        // position is 1000 × 0.5 = 500.
        final float proportion = verticalScrollOffset / (verticalScrollRange - scroller.viewHeight);
        scroller.setRecyclerViewPositionWithoutScrolling(scroller.viewHeight * proportion);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
