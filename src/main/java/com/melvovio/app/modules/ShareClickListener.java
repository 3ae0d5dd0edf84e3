/*
 * Handles a page's share button: it opens the gallery's share dialog and records the tapped page
 * as the gallery's index.
 */
package com.melvovio.app.modules;

import android.view.View;

class ShareClickListener implements android.view.View.OnClickListener {

	final Gallery.GalleryAdapter adapter;
	final int position;

	ShareClickListener(Gallery.GalleryAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.gallery.showShareDialog();
		// performMenuAction works on urls[index], so this sets which page the chosen action uses.
		adapter.gallery.index = position;
	}
}
