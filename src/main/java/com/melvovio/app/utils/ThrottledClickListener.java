package com.melvovio.app.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * You constuct a new ThrottledClickListener with the milliseconds of throttling.
 * Override onThrottledClick() instead of onClick().
 */


public abstract class ThrottledClickListener implements View.OnClickListener {
        private final long intervalMillis;

        /** The last click times. */
        private Map<View, Long> lastClickTimes;

        /**
         * Instantiates a new throttled click listener.
         *
         * @param intervalMillis the interval millis
         */
        public ThrottledClickListener(long intervalMillis) {
                this.intervalMillis = intervalMillis;
                // Weak keys let views that are no longer referenced drop out of the map instead of
                // being kept alive by this listener.
                this.lastClickTimes = new WeakHashMap<View, Long>();
        }

        @Override
        public void onClick(View v) {
                final Long previousClickTimestamp = lastClickTimes.get(v);
                final long currentTimeStamp = SystemClock.uptimeMillis();

                // The time is recorded even for suppressed clicks, so repeated taps keep extending
                // the window; a click only passes once the view has been idle for more than
                // intervalMillis.
                lastClickTimes.put(v, currentTimeStamp);

                // The first click on a view always passes. With intervalMillis 500, clicks at 0,
                // 300 and 900 ms fire only at 0 and 900.
                if(previousClickTimestamp == null ||
                   (currentTimeStamp - previousClickTimestamp  > intervalMillis)) {
                        onThrottledClick(v);
                }
        }

        /**
         * On throttled click.
         *
         * @param v the v
         */
        public abstract void onThrottledClick(View v);
}
