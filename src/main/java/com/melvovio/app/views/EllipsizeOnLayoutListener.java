package com.melvovio.app.views;

import android.view.ViewTreeObserver;

/**
 * Runs after each layout pass and cuts the text to about maxLines lines, ending it with "...".
 */
class EllipsizeOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final Cell cell;
	final int maxLines;

	EllipsizeOnLayoutListener(Cell cell, int maxLines) {
		this.cell = cell;
		this.maxLines = maxLines;
	}

	@Override
	public void onGlobalLayout() {
		if (cell.textView.getLineCount() > maxLines) {
			// The cut point is the end offset of the line at index maxLines - 1 in the current layout.
			int end = cell.textView.getLayout().getLineEnd(maxLines - 1);
			String ellipsized = cell.textView.getText().subSequence(0, end - 3) + "...";
			cell.textView.setText(ellipsized);
		}
	}
}
