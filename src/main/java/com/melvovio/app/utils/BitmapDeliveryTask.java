/*
 * Wraps a bitmap in a Runnable that, when run, passes it to the listener of the given BitmapHost.
 * The listener is read at run time, not at construction.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;

class BitmapDeliveryTask implements Runnable {
	final BitmapHost host;
	final Bitmap bitmap;

	BitmapDeliveryTask(final BitmapHost owner, final Bitmap bitmap) {
		host = owner;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		host.listener.onBitmapLoaded(bitmap);
	}
}
