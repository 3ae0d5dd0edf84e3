/*
 * Clickable span for one ModeTextItem inside a MelvovioTextView. A tap is forwarded to the view's
 * mode listener with the item's mode, text and range.
 */
package com.melvovio.app.views;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class ModeTextClickableSpan extends ClickableSpan {
	final MelvovioTextView view;
	final MelvovioTextView.ModeTextItem item;
	final int color;

	ModeTextClickableSpan(MelvovioTextView view, MelvovioTextView.ModeTextItem item, int color) {
		this.view = view;
		this.item = item;
		this.color = color;
	}

	@Override
	public void onClick(View widget) {
		if (view.modeTextListener != null) {
			// The flag is set before the callback and only when a listener exists, so a tap with
			// no listener leaves spanClicked unchanged.
			view.spanClicked = true;
			view.modeTextListener.onModeClick(
					view.getContext().getApplicationContext(),
					item.mode,
					item.text,
					item.start,
					item.end
			);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The base call applies the link colour and underline; the lines below swap in this span's
		// colour and clear the background highlight, keeping the underline.
		super.updateDrawState(ds);
		ds.setColor(color);
		ds.bgColor = 0;
	}
}
