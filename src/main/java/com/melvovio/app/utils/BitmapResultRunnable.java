/*
 * Delivers a decoded bitmap, which may be null, to the owning BitmapLoadTask's listener;
 * BitmapLoadTask posts it to the main looper.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;

class BitmapResultRunnable implements Runnable {
    final BitmapLoadTask owner;
    final Bitmap bitmap;

    BitmapResultRunnable(BitmapLoadTask owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }


    @Override
    public void run() {
        owner.listener.onBitmapLoaded(bitmap);
    }
}
