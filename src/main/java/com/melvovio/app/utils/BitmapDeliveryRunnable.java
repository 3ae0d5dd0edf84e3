/*
 * Hands a finished bitmap to the listener stored on a BitmapLoadTask3; run() makes only that one
 * call, on whatever thread runs it.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;

class BitmapDeliveryRunnable implements Runnable {
    final BitmapLoadTask3 loader;
    final Bitmap bitmap;

    BitmapDeliveryRunnable(BitmapLoadTask3 loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }


    @Override
    public void run() {
        loader.listener.onBitmapLoaded(bitmap);
    }
}
