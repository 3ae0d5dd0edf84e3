/*
 * Delivers a decoded bitmap to the listener of the owning BitmapLoadTask2; it does nothing else in
 * run().
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;

class ListenerBitmapRunnable implements Runnable {
    final BitmapLoadTask2 owner;
    final Bitmap bitmap;

    ListenerBitmapRunnable(BitmapLoadTask2 owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }


    @Override
    public void run() {
        owner.listener.onBitmapLoaded(bitmap);
    }


}
