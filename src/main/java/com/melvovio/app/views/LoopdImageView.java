package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.StringUtils;

/**
 * Image view that loads its picture from a URL in the background and shows it once loaded.
 */
public class LoopdImageView extends AppCompatImageView {

	public LoopdImageView(Context context) {
		super(context);
	}

	public LoopdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A blank URL loads nothing and leaves the current image.
	 */
	public void setImageUrl(String url) {
		if (StringUtils.isBlank(url)) return;
		ImageUtil.loadDrawableAsync(url, new ImageViewDrawableListener(this));
	}
}
