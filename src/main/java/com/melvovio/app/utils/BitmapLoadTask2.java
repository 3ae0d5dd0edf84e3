/*
 * Loads a bitmap from a Uri on whichever thread runs this task. When the key needs rotation, it
 * rotates the bitmap by EXIF and re-saves it as PNG. It then posts the bitmap, with this task, to
 * the main thread through ListenerBitmapRunnable.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

final class BitmapLoadTask2 implements Runnable {
    final Uri uri;
    final String key;
    final ImageUtil.BitmapListener listener;

    BitmapLoadTask2(Uri uri, String key, ImageUtil.BitmapListener listener) {
        this.uri = uri;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = ImageUtil.loadBitmapFromUri(uri);

        if (ImageUtil.needsRotation(key)) {
            bitmap = ImageUtil.rotateBitmapByExif(bitmap, key);
            ImageUtil.saveBitmapAsPng(bitmap, key);
        }

        // A handler bound to the main looper moves delivery of the result onto the UI thread,
        // whatever thread run executed on.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ListenerBitmapRunnable(this, bitmap));
    }
}
