/*
 * Moves the timeline to the given horizontal offset, then hides the progress indicator and tells
 * the owner's listener to show the filter.
 */
package com.melvovio.app.modules.agenda;

class DelayedScrollRunnable implements Runnable {
    final AgendaFragment owner;
    final int offset;

    DelayedScrollRunnable(AgendaFragment owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public void run() {
        // Jumping to x = 5 and then smoothly scrolling offset - 5 ends at x = offset. For example,
        // offset 300 jumps to 5 and then animates 295 more.
        owner.timeLineScroll.scrollTo(5,0);
        owner.timeLineScroll.smoothScrollBy(offset - 5,0);
        owner.hideProgress();
        owner.listener.onShowFilter();
    }
}
