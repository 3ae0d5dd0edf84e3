/*
 * Click handler for the gallery's close button; tapping it finishes the Gallery activity.
 */
package com.melvovio.app.modules;

import android.view.View;

class CloseClickListener implements android.view.View.OnClickListener {

	final Gallery gallery;

	CloseClickListener(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onClick(View view) {
		gallery.finish();
	}
}
