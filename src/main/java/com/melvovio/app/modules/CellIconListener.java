/*
 * Receives the bitmap loaded for one gallery page. It sets the bitmap into that page's icon view
 * and hides the page's loading spinner. The page view is read from the cell field of the
 * BeaconFoundListener it was given.
 */
package com.melvovio.app.modules;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.deutschepostag36783.R;
import com.melvovio.app.utils.ImageUtil;

class CellIconListener implements ImageUtil.BitmapListener {

	final BeaconFoundListener cellTask;

	CellIconListener(BeaconFoundListener cellTask) {
		this.cellTask = cellTask;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		((ImageView)cellTask.cell.findViewById(R.id.icon)).setImageBitmap(bitmap);
		((View)cellTask.cell.findViewById(com.melvovio.deutschepostag36783.R.id.spinner)).setVisibility(View.GONE);
	}
}
