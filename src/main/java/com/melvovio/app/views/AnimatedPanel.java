package com.melvovio.app.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag a card sideways. Let go past a quarter of the parent's width, the card flies
 * out to that side and the fling listener hears of it; let go sooner, it slides back into place.
 * While a card animates it takes no new drags.
 */
class AnimatedPanel implements View.OnTouchListener {

	private static final long DURATION = 200;

	final View card;
	final Object dataObject;
	final FlingListener flingListener;
	final AnimationCallback animationCallback;
	boolean animating;

	private final float originX;
	private float downRawX;
	private boolean moved;

	AnimatedPanel(View card, Object dataObject, FlingListener flingListener, AnimationCallback animationCallback) {
		this.card = card;
		this.dataObject = dataObject;
		this.flingListener = flingListener;
		this.animationCallback = animationCallback;
		this.originX = card.getX();
	}

	private float threshold() {
		View parent = (View) card.getParent();
		return (parent != null ? parent.getWidth() : card.getWidth()) / 4f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (animating) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				moved = false;
				return true;
			case MotionEvent.ACTION_MOVE: {
				float dx = event.getRawX() - downRawX;
				moved = moved || Math.abs(dx) > 8;
				card.setX(originX + dx);
				card.setRotation(dx / 20f);
				float limit = threshold();
				flingListener.onScroll(limit > 0 ? Math.max(-1f, Math.min(1f, dx / limit)) : 0f);
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				float dx = event.getRawX() - downRawX;
				if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
					v.performClick();
					return true;
				}
				if (dx < -threshold()) {
					flingOut(true);
				} else if (dx > threshold()) {
					flingOut(false);
				} else {
					resetCard();
				}
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * A right fling is reported when it starts; both sides report the card when it has left.
	 */
	void flingOut(boolean left) {
		if (animating) return;
		animating = true;
		if (!left) {
			flingListener.onSwipeRight(dataObject);
		}
		View parent = (View) card.getParent();
		float width = parent != null ? parent.getWidth() : card.getWidth();
		float target = left ? -width - card.getWidth() : width + card.getWidth();
		card.animate()
				.x(target)
				.rotation(left ? -30f : 30f)
				.setDuration(DURATION)
				.setListener(new AnimatorEndListener(this, left));
	}

	void resetCard() {
		animating = true;
		flingListener.onScroll(0f);
		card.animate()
				.x(originX)
				.rotation(0f)
				.setDuration(DURATION)
				.setListener(new AnimationEndListener(this));
	}

	interface FlingListener {
		void onStackEmpty();

		void onSwipeRight(Object dataObject);

		void onSwipeLeft(Object dataObject);

		void onCardRemoved(Object dataObject);

		void onScroll(float scrollProgressPercent);
	}

	interface AnimationCallback {
		void onAnimationFinished();
	}
}
