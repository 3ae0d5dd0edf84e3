package com.melvovio.app.modules.launcher;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvovio.app.utils.ImageUtil;

/**
 * Puts a loaded banner image into its ad view, unless the ad fragment has left its activity
 * meanwhile or nothing was loaded.
 */
class IconBitmapListener implements ImageUtil.BitmapListener {
    final AdFragment fragment;
    final ImageView imageView;

    IconBitmapListener(AdFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap == null || fragment.getActivity() == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
    }
}
