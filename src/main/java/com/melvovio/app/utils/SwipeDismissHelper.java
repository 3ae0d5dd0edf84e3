/*
 * Lets the user swipe a ListView row sideways to dismiss it. On touch down it hit-tests the rows
 * and asks DismissCallbacks.canDismiss. On move, once past the touch slop, it slides and fades the
 * row. On up it either animates the row back or starts a dismissal, if the row was dragged past
 * half the width or flung fast enough in the drag direction. Dismissed rows are queued in
 * pendingDismisses and counted in pendingDismissCount. The queued positions are reported together,
 * largest first, through onDismiss only when that count returns to zero.
 */
package com.melvovio.app.utils;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeDismissHelper implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;
    /**
     * Scaled from the system fling threshold in the constructor; a fling must fall between this
     * and maxFlingVelocity, in pixels per second, to count.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Duration in milliseconds shared by the slide-back, slide-out and fold-up animations.
     */
    private long animationDuration;

    // Fixed properties
    ListView listView;
    DismissCallbacks callbacks;
    /**
     * Replaced by the list's width on each touch while the stored value is below 2, so it stays 1
     * until the list has been laid out.
     */
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

    /**
     * Rows whose collapse has begun but whose positions have not yet been reported; emptied once a
     * batch is passed to onDismiss.
     */
    List<PendingDismissData> pendingDismisses = new ArrayList<>();
    /**
     * Raised on each accepted dismissal in onTouch and lowered in dismiss; reaching zero triggers
     * the batch report.
     */
    int pendingDismissCount = 0;
    /**
     * While true, the older-platform path of dismiss skips the height collapse; it turns false
     * after the first batch is reported and returns to true through reset.
     */
    boolean initialState = true;

    // Transient properties
    private float downX;
    /**
     * Set once a drag passes the touch slop; from then on move events are consumed and the row
     * follows the finger.
     */
    private boolean swiping;
    /**
     * Non-null only between a down on a dismissable row and the matching up or cancel; the move,
     * up and cancel branches treat it as the sign that a gesture is being tracked.
     */
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;

    private boolean paused;

    /**
     * The callback interface used by {@link SwipeDismissHelper} to inform its client
     * about events regarding dismissable items.
     */
    public interface DismissCallbacks {
        /**
         * Called to determine whether the item can be dismissed.
         */
        boolean canDismiss(int position);

        /**
         * Called to indicate that one or more items can be dismissed.
         *
         * @param listView        The list view whose children should be dismissable.
         * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
         *                        order for convenience.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView The list view whose items should be dismissable.
     * @param callbacks The callback to trigger when the user has indicated that she would like to
     * dismiss one or more list items.
     */
    public SwipeDismissHelper(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        // The system minimum is multiplied by 16, so only a fast flick dismisses a row that was
        // dragged less than half its width.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animationDuration = listView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        // While paused, new touch downs are ignored and moves stop updating the row.
        paused = !enabled;
    }

    /**
     * Returns an {@link android.widget.AbsListView.OnScrollListener} to be
     * added to the {@link ListView}.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        // The listener is built around this helper and must be set on the ListView by the caller.
        return new ScrollPauseListener(this);
    }

    public void reset()
    {
        // Lets the next dismissal on older platforms skip the height collapse again, as on the
        // first batch.
        initialState = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }

                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = listView.getChildCount();
                int[] listViewCoords = new int[2];
                listView.getLocationOnScreen(listViewCoords);
                // Raw screen coordinates minus the list's on-screen origin give a point in the
                // list's own coordinates, which the child hit rectangles use.
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }

                // A row that may not be dismissed is dropped here, and with no velocity tracker
                // the later move and up events are ignored.
                if (downView != null) {
                    downX = motionEvent.getRawX();
                    downPosition = listView.getPositionForView(downView);

                    if (callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    } else {
                        downView = null;
                    }
                }
                // Returning false leaves the down to the ListView so normal clicks and scrolling
                // still start.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                // On platform level 11 and below the legacy animation holding the drag offset is
                // cleared; newer platforms animate the row back to place and full opacity.
                if (downView != null && swiping && Build.VERSION.SDK_INT <= 11) {
                    downView.clearAnimation();
                } else if (downView != null && swiping) {
                    // cancel
                    downView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(null);
                }
                // Every gesture field is cleared so the next down starts fresh.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Units of 1000 give the velocity in pixels per second, matching the fling
                // thresholds.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance is checked first: with viewWidth 1080 the limit is 540, so a drag of
                // 600 dismisses to the right whatever the velocity.
                if (Math.abs(deltaX) > viewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // If -3000 px/s lies within the fling limits and is mostly horizontal, it
                    // dismisses to the left after a drag of -100, but not after a drag of +100,
                    // since the signs differ.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    // dismiss
                    final View downView = this.downView; // downView gets null'd before animation ends
                    // Local copies keep the view and position for the animation listener, because
                    // the fields are cleared at the end of this branch.
                    final int downPosition = this.downPosition;
                    // Counted before the animation so dismiss can tell when every running
                    // dismissal has finished.
                    pendingDismissCount++;

                    // Newer platforms slide the row a full width off screen while fading it and
                    // hand the view and position to AnimationEndRemover; older ones go straight to
                    // dismiss.
                    if (Build.VERSION.SDK_INT > 11) {
                        downView.animate()
                                .translationX(dismissRight ? viewWidth : -viewWidth)
                                .alpha(0)
                                .setDuration(animationDuration)
                                .setListener(new AnimationEndRemover(this, downView, downPosition));
                    } else {
                        dismiss(downView, downPosition);
                    }
                } else {
                    // cancel
                    if (Build.VERSION.SDK_INT > 11) {
                        downView.animate()
                                .translationX(0)
                                .alpha(1)
                                .setDuration(animationDuration)
                                .setListener(null);
                    } else {
                        // A held zero-offset translation combined with a fully opaque alpha
                        // replaces the held drag transform and puts the row back in place.
                        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,0);
                        translateAnimation.setDuration(1);
                        translateAnimation.setFillAfter(true); // Needed to keep the result of the animation
                        downView.startAnimation(translateAnimation);

                        // Alpha animation that keeps the view fully opaque
                        AlphaAnimation aa = new AlphaAnimation(1,1);
                        aa.setDuration(0);
                        aa.setFillAfter(true);

                        AnimationSet as = new AnimationSet(true);
                        as.addAnimation(aa);
                        as.addAnimation(translateAnimation);
                        downView.startAnimation(as);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves are skipped when no dismissable row was touched or the helper is paused.
                if (velocityTracker == null || paused) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                if (Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                    // Keeps the list and its parents from taking the gesture over as a scroll once
                    // the drag is horizontal.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The copied event becomes a cancel with the same pointer index and is fed to
                    // the list so it drops its pressed state on the row; the copy is then
                    // recycled.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    if (Build.VERSION.SDK_INT > 11) {
                        downView.setTranslationX(deltaX);
                        // Alpha falls to zero at half the width: with viewWidth 1080, a drag of
                        // 270 gives 1 - 2·270/1080 = 0.5, and 540 or more is clamped to 0.
                        downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    } else {
                        // On platform level 11 and below the same offset and fade are shown by a
                        // one-millisecond translation plus an instant alpha, both held with
                        // fill-after.
                        TranslateAnimation translateAnimation = new TranslateAnimation(deltaX,deltaX,0,0);
                        translateAnimation.setDuration(1);
                        translateAnimation.setFillAfter(true); // Needed to keep the result of the animation

                        // Alpha animation that fades the view with the swipe distance
                        float alpha= Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth));
                        AlphaAnimation aa = new AlphaAnimation(alpha,alpha);
                        aa.setDuration(0);
                        aa.setFillAfter(true);

                        AnimationSet as = new AnimationSet(true);
                        as.addAnimation(aa);
                        as.addAnimation(translateAnimation);
                        downView.startAnimation(as);
                    }
                    // Consuming the move keeps the list from scrolling or clicking while the row
                    // is dragged.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Collapses a dismissed row and queues it. On newer platforms it starts a ValueAnimator
     * shrinking the height from its current value to 1, with DismissCompletionListener and
     * HeightAnimationUpdateListener attached, and returns. The older path below reports the batch
     * inline once the last running dismissal ends.
     */
    final void dismiss(final View del, final int position) {
        final View delCopy = del;
        final int positionCopy = position;

        // Fold up animation
        final ViewGroup.LayoutParams lp = delCopy.getLayoutParams();
        // Captured before any shrinking so it can be written back to the reused row views after
        // the batch.
        final int originalHeight = delCopy.getHeight();
        if (Build.VERSION.SDK_INT > 11) {
            // Animate the height to nothing
            ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);
            animator.addListener(new DismissCompletionListener(SwipeDismissHelper.this, originalHeight));
            animator.addUpdateListener(new HeightAnimationUpdateListener(SwipeDismissHelper.this, lp, delCopy));

            // Queued before start, so the entry exists when the animator's listeners run.
            pendingDismisses.add(new PendingDismissData(positionCopy, delCopy));
            animator.start();
        } else {
            pendingDismisses.add(new PendingDismissData(position, del));

            // The height loop runs synchronously, so the row collapses at once with no visible
            // animation; it is skipped for the first batch after construction or reset.
            if (!initialState) {
                //Instant "animation"
                for (int i = originalHeight; i > 0; i--)
                {
                    lp.height = i;
                    delCopy.setLayoutParams(lp);
                }
            }

            // Undoes the increment made in onTouch; dismissals still counted keep the batch open.
            pendingDismissCount--;

            if (pendingDismissCount == 0) {
                // No active animations, process all pending dismisses.
                // Sort by descending position
                Collections.sort(pendingDismisses);

                // After the descending sort, positions 3, 9 and 5 become 9, 5, 3, and the array
                // keeps that order because each entry is copied into the same index.
                int[] dismissPositions = new int[pendingDismisses.size()];
                for (int i = pendingDismisses.size() - 1; i >= 0; i--) {
                    dismissPositions[i] = pendingDismisses.get(i).position;
                }
                callbacks.onDismiss(listView, dismissPositions);

                // Reset list positions etc. View animation duration = 1ms!
                for (PendingDismissData pendingDismiss : pendingDismisses) {
                    // Each queued view gets a held zero-offset, fully opaque animation so the row
                    // no longer shows the swipe offset or fade.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,0);
                    translateAnimation.setDuration(1);
                    translateAnimation.setFillAfter(true); // Needed to keep the result of the animation

                    // Alpha animation that keeps the view fully opaque
                    AlphaAnimation aa = new AlphaAnimation(1,1);
                    aa.setDuration(0);
                    aa.setFillAfter(true);

                    AnimationSet as = new AnimationSet(true);
                    as.addAnimation(aa);
                    as.addAnimation(translateAnimation);
                    pendingDismiss.view.startAnimation(as);

                    ViewGroup.LayoutParams lpp = pendingDismiss.view.getLayoutParams();
                    lpp.height = originalHeight;
                    pendingDismiss.view.setLayoutParams(lp);
                }
                if (initialState)
                    initialState = false;

                pendingDismisses.clear();
            }
        }
    }

    /**
     * One queued dismissal: the list position reported to onDismiss and the row view reset after
     * the report.
     */
    class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;

        public PendingDismissData(int position, View view) {
            this.position = position;
            this.view = view;
        }

        /**
         * Subtracting this position from the other gives descending order, so the highest position
         * sorts first; positions are non-negative, so the difference cannot overflow.
         */
        @Override
        public int compareTo(PendingDismissData pendingDismissData) {
            // Sort by descending position
            return pendingDismissData.position - position;
        }
    }
}
