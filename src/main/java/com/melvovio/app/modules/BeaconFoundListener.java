package com.melvovio.app.modules;

import android.view.View;

import com.melvovio.app.utils.ImageUtil;
import com.melvovio.deutschepostag36783.R;

/**
 * Loads the image of one gallery page into its cell. Posted on the cell's icon view, so it runs
 * once the icon is laid out and the image can be loaded at the icon's size; CellIconListener then
 * shows it and hides the spinner.
 */
class BeaconFoundListener implements Runnable {
	final Gallery.GalleryAdapter adapter;
	final View cell;
	final int position;

	BeaconFoundListener(Gallery.GalleryAdapter adapter, View cell, int position) {
		this.adapter = adapter;
		this.cell = cell;
		this.position = position;
	}

	@Override
	public void run() {
		String[] urls = adapter.gallery.urls;
		if (urls == null || position < 0 || position >= urls.length) {
			return;
		}
		View icon = cell.findViewById(R.id.icon);
		int width = icon.getWidth();
		int height = icon.getHeight();
		if (width > 0 && height > 0) {
			ImageUtil.loadBitmapSizedAsync(urls[position], width, height, new CellIconListener(this));
		} else {
			ImageUtil.loadBitmapAsync(urls[position], new CellIconListener(this));
		}
	}
}
