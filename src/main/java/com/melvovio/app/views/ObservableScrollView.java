/*
 * Passes each scroll position change of the scroll view, with the old and new offsets, to a single
 * optional listener.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that reports every change of its scroll position to a listener.
 */
public class ObservableScrollView extends ScrollView {

	private OnScrollChangedListener scrollChangedListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.scrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		// The base call runs first, so the scroll view's own handling is done before the listener
		// is told.
		super.onScrollChanged(x, y, oldX, oldY);
		// With no listener set, the change is simply not reported.
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
