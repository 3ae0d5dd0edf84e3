/*
 * Decodes the bitmap at path, sized by width and height, on whichever thread runs this, then posts
 * a BitmapApplyTask carrying this runnable and the bitmap to the main looper; a null decode posts
 * nothing.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

final class BitmapLoadRunnable implements Runnable {
   final String path;
   final int width;
   final int height;
   final ImageUtil.BitmapListener listener;

   BitmapLoadRunnable(String path, int width, int height, ImageUtil.BitmapListener listener) {
      this.path = path;
      this.width = width;
      this.height = height;
      this.listener = listener;
   }

   @Override
   public void run() {
      Bitmap bitmap = ImageUtil.decodeBitmap(this.path, this.width, this.height);
      if (bitmap != null) {
         Handler handler = new Handler(Looper.getMainLooper());
         handler.post(new BitmapApplyTask(this, bitmap));
      }

   }
}
