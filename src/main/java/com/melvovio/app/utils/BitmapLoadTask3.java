/*
 * Resolves an image path to a cached local file, decodes it down-sampled to the requested width
 * and height, and posts the bitmap to the main looper through a BitmapDeliveryRunnable that is
 * given this task and the bitmap.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

final class BitmapLoadTask3 implements Runnable {
    final String path;
    final int width;
    final int height;
    final ImageUtil.BitmapListener listener;

    BitmapLoadTask3(String path, int width, int height, ImageUtil.BitmapListener listener) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void run() {
        String tmpPath = ImageUtil.cacheImageFile(this.path);
        // A blank cache path, a missing file or a failed decode each end the run with nothing
        // posted to the main thread.
        if(StringUtils.isBlank(tmpPath)) {
            return;
        }

        File tmpFile = new File(tmpPath);
        if(!tmpFile.exists()) {
            return;
        }

        Bitmap bitmap = ImageUtil.decodeSampledFile(tmpFile, this.width, this.height);
        if(bitmap == null) {
            return;
        }

        (new Handler(Looper.getMainLooper())).post(new BitmapDeliveryRunnable(this, bitmap));
    }
}
