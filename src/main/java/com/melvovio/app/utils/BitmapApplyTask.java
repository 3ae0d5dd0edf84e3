/*
 * Wraps a bitmap in a Runnable that, when run, passes it to the listener of the given
 * BitmapLoadRunnable. The listener is read at run time, not at construction.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;

class BitmapApplyTask implements Runnable {
	final BitmapLoadRunnable host;
	final Bitmap bitmap;

	BitmapApplyTask(final BitmapLoadRunnable owner, final Bitmap bitmap) {
		host = owner;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		host.listener.onBitmapLoaded(bitmap);
	}
}
