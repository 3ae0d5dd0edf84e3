/*
 * Forwards the position of the row tapped in the share dialog to Gallery.performMenuAction; the
 * row text is not used.
 */
package com.melvovio.app.modules;

import com.melvovio.app.views.DialogUtils;

class MenuItemListener implements DialogUtils.ListItemClickListener {

	final Gallery gallery;

	MenuItemListener(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onItemClick(int position, String text) {
		gallery.performMenuAction(position);
	}
}
