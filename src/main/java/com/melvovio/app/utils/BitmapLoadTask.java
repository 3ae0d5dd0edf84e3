/*
 * Decodes an image on a background thread through ImageUtil.getBitmap. It then posts a
 * BitmapResultRunnable to the main looper, so the listener is called on the UI thread.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

final class BitmapLoadTask implements Runnable {
    final String imagePath;
    final ImageUtil.BitmapListener listener;

    BitmapLoadTask(String imagePath, ImageUtil.BitmapListener bitmapListener) {
        this.imagePath = imagePath;
        this.listener = bitmapListener;
    }

    @Override
    public void run() {
        Bitmap bmp = ImageUtil.getBitmap(imagePath);

        // A new main-looper Handler is made on each run, so the worker thread needs no Looper of
        // its own.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new BitmapResultRunnable(this, bmp));
    }
}
