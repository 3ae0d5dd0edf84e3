/*
 * Finishes Gallery.saveToGallery by inserting the loaded bitmap into the device's shared image
 * store, with no title and no description.
 */
package com.melvovio.app.modules;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.melvovio.app.utils.ImageUtil;

class SaveToGalleryListener implements ImageUtil.BitmapListener {

	final Gallery gallery;

	SaveToGalleryListener(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		MediaStore.Images.Media.insertImage(gallery.getContentResolver(), bitmap, null, null);
	}
}
