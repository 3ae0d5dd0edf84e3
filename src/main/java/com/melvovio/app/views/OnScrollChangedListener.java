/*
 * Callback receiving the scroll view with its current and previous scroll positions.
 */
package com.melvovio.app.views;

public interface OnScrollChangedListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
