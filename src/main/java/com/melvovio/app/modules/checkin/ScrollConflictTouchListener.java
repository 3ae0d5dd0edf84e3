package com.melvovio.app.modules.checkin;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the ViewPager, to prevent scrolling up / down when the user is swiping the viewpager (or vice versa)
 */
class ScrollConflictTouchListener implements View.OnTouchListener {
    /**
     * Keeps vertical scrolling and horizontal paging from fighting over one gesture, by deciding
     * on the dominant axis once movement passes the slop.
     */
    final CheckInDetailFragment owner;
    /**
     * Slop is in raw pixels, not density-scaled, so the threshold feels smaller on dense screens.
     */
    int touchSlop = 30;

    int downX;
    int downY;

    ScrollConflictTouchListener(CheckInDetailFragment _outer) {
        owner = _outer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used so the start point stays valid even if the touched view
                // moves during the gesture.
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:

                int deltaX = Math.abs((int)event.getRawX() - downX);
                int deltaY = Math.abs((int)event.getRawY() - downY);

                // if we have moved horizontally, and we've made the distance where touch is 'on',
                // disallow intercepts on the scrollview. This means we can scroll the viewpager
                if (deltaY > deltaX) {
                    if (deltaY > touchSlop) {
                        owner.viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                        owner.scrollView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    if (deltaX > deltaY) {
                        if (deltaX > touchSlop) {
                            owner.viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                            owner.scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                break;

            // Its the last thing we receive for this touch, so clean up state
            case MotionEvent.ACTION_UP:
                // Both parents get intercepts back so the next gesture starts undecided;
                // ACTION_CANCEL is not handled here.
                owner.scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                owner.viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Returning false never consumes the event, so the pager and scroll view still receive it.
        return false;

    }
}
