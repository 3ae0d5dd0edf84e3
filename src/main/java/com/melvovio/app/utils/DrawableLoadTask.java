/*
 * Decodes an image on a background thread and wraps it in a BitmapDrawable. It then posts a
 * DrawableLoadRunnable to the main looper, so the listener gets the drawable on the UI thread.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.app.TCApplication;

final class DrawableLoadTask implements Runnable {
    final String imagePath;
    final ImageUtil.DrawableListener listener;

    DrawableLoadTask(String imagePath, ImageUtil.DrawableListener drawableListener) {
        this.imagePath = imagePath;
        this.listener = drawableListener;
    }

    @Override
    public void run() {
        Bitmap bmp = ImageUtil.getBitmap(imagePath);

        // Resources come from the application instance, so no activity is needed. Passing them
        // lets the drawable take its density from them.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(TCApplication.getInstance().getResources(), bmp);

        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new DrawableLoadRunnable(this, bitmapDrawable));
    }
}
