/*
 * Puts a drawable loaded through ImageUtil into its LoopdImageView; a null result is ignored, so
 * the view keeps its current image.
 */
package com.melvovio.app.views;

import android.graphics.drawable.Drawable;

import com.melvovio.app.utils.ImageUtil;

class ImageViewDrawableListener implements ImageUtil.DrawableListener {
	final LoopdImageView imageView;

	ImageViewDrawableListener(LoopdImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onDrawableLoaded(Drawable drawable) {
		if(null == drawable) return;
		imageView.setImageDrawable(drawable);
	}
}
