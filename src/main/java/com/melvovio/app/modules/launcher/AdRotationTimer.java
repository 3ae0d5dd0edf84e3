package com.melvovio.app.modules.launcher;

import android.os.CountDownTimer;
import android.widget.ImageView;

/**
 * One timer per ad in the carousel. When it finishes, it hands display from currentIndex to
 * nextIndex and starts the next ad's timer, which keeps the rotation going.
 */
class AdRotationTimer extends CountDownTimer {


    final AdFragment fragment;
    final ImageView view;
    final int currentIndex;
    final int nextIndex;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    AdRotationTimer(AdFragment adFragment, long millisInFuture, long countDownInterval, ImageView item, int currentIndex, int nextIndex) {
        super(millisInFuture, countDownInterval);
        this.fragment = adFragment;
        this.view = item;
        this.currentIndex = currentIndex;
        this.nextIndex = nextIndex;
    }

    @Override
    public void onFinish() {

        // Every ad is stopped and hidden first, so only the incoming ad stays visible and timed.
        for (AdFragment.AdView vc : fragment.adViews) {
            vc.stopAndHide();
        }
        fragment.adViews.get(currentIndex).slideOut();
        fragment.adViews.get(nextIndex).slideIn();
        fragment.adViews.get(nextIndex).startTimer();

        fragment.currentPosition = nextIndex;

        // The shared view's tag follows whichever ad is showing, presumably so a click can tell
        // which ad was tapped.
        view.setTag(fragment.adViews.get(nextIndex).adTag);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setTag(fragment.adViews.get(currentIndex).adTag);
    }
}
