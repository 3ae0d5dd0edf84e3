/*
 * Adapts AnimatedPanel fling events to the owning swipe view's listeners. Stack-empty, swipe-left,
 * card-removed and scroll events go to swipeListener and are dropped when it is null. A right
 * swipe is reported instead to itemClickListener as a click at position 0.
 */
package com.melvovio.app.views;

class SwipeListenerAdapter implements AnimatedPanel.FlingListener {
	final LoopdSwipeAdapterView swipeView;

	SwipeListenerAdapter(LoopdSwipeAdapterView swipeView) {
		this.swipeView = swipeView;
	}

	@Override
	public void onStackEmpty() {
        // activeCard is cleared before the null check, so it is reset even when no swipe listener
        // is registered.
        swipeView.activeCard = null;
        if (swipeView.swipeListener == null) {
            return;
        }
		swipeView.swipeListener.onStackEmpty();
	}

	@Override
	public void onSwipeRight(Object dataObject) {
        if (swipeView.itemClickListener != null) {
            // Position is always 0 here and the data object is passed through, whichever card was
            // swiped.
            swipeView.itemClickListener.onItemClicked(0, dataObject);
        }
	}

	@Override
	public void onSwipeLeft(Object dataObject) {
        if (swipeView.swipeListener == null) {
            return;
        }
		swipeView.swipeListener.onSwipeLeft(dataObject);
	}

	@Override
	public void onCardRemoved(Object dataObject) {
        if (swipeView.swipeListener == null) {
            return;
        }
		swipeView.swipeListener.onCardRemoved(dataObject);
	}

	@Override
	public void onScroll(float scrollProgressPercent) {
        if (swipeView.swipeListener == null) {
            return;
        }
		swipeView.swipeListener.onScroll(scrollProgressPercent);
	}
}
