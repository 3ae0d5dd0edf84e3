/*
 * Loads a bitmap from the URI on whatever thread runs this, then posts a BitmapDeliveryTask
 * holding this host and the result to a main-looper Handler, so delivery happens on the UI thread.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

final class BitmapHost implements Runnable {
    final ImageUtil.BitmapListener listener;
    final Uri uri;

    BitmapHost(Uri uri, ImageUtil.BitmapListener listener) {
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = ImageUtil.loadBitmapFromUri(uri);
        (new Handler(Looper.getMainLooper())).post(new BitmapDeliveryTask(this, bitmap));
    }
}
