package com.melvovio.app.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A stack of cards from an adapter, of which the first item lies on top and can be swiped away
 * (see AnimatedPanel). The swipe listener is told when the top card goes, so it can drop that
 * item from the adapter; a right swipe is reported to the item click listener as a click on the
 * top card.
 */
public class LoopdSwipeAdapterView extends FrameLayout implements AnimatedPanel.AnimationCallback {

	View activeCard;
	SwipeListener swipeListener;
	OnItemClickListener itemClickListener;

	private Adapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showTopCard();
		}

		@Override
		public void onInvalidated() {
			showTopCard();
		}
	};

	public LoopdSwipeAdapterView(Context context) {
		super(context);
	}

	public LoopdSwipeAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		showTopCard();
	}

	public void setSwipeListener(SwipeListener listener) {
		this.swipeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private void showTopCard() {
		removeAllViews();
		activeCard = null;
		if (adapter == null || adapter.isEmpty()) {
			return;
		}
		View card = adapter.getView(0, null, this);
		addView(card);
		activeCard = card;
		card.setOnTouchListener(new AnimatedPanel(card, adapter.getItem(0), new SwipeListenerAdapter(this), this));
	}

	@Override
	public void onAnimationFinished() {
		requestLayout();
	}

	public interface SwipeListener {
		void onStackEmpty();

		void onSwipeLeft(Object dataObject);

		void onCardRemoved(Object dataObject);

		void onScroll(float scrollProgressPercent);
	}

	public interface OnItemClickListener {
		void onItemClicked(int itemPosition, Object dataObject);
	}
}
