/*
 * Tab click handler bound to one position; a click switches the tab strip's pager to that page.
 */
package com.melvovio.app.views;

import android.view.View;

class PageClickListener implements View.OnClickListener {
	final PagerSlidingTabStrip tabStrip;
	final int position;

	PageClickListener(PagerSlidingTabStrip tabStrip, int position) {
		this.tabStrip = tabStrip;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		tabStrip.pager.setCurrentItem(position);
	}
}
