/*
 * When a post image finishes loading, it is turned upright from the EXIF data of owner.imagePath
 * and saved back there as PNG. The owner then shows it and hides its progress indicator after a
 * delay.
 */
package com.melvovio.app.modules.activityFeed1;

import android.graphics.Bitmap;

import com.melvovio.app.utils.ImageUtil;

class ImageLoadListener implements ImageUtil.BitmapListener {
    final ActivityFeedPostFragment owner;

    ImageLoadListener(ActivityFeedPostFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap stops here and leaves the progress indicator as it is.
        if (bitmap == null) {
            return;
        }
        bitmap = ImageUtil.rotateBitmapByExif(bitmap, owner.imagePath);
        ImageUtil.saveBitmapAsPng(bitmap, owner.imagePath);
        owner.showPostImage();
        owner.hideProgressDelayed();
    }
}
