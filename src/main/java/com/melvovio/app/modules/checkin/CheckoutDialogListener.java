/*
 * Negative-button handler for a ScanTabsFragment dialog. It dismisses the dialog, sets
 * ignorePageChange, then switches the pager to the other tab: tab 1 goes to 0, anything else to 1.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class CheckoutDialogListener implements MessageDialog.INegativeButtonClickListener {
	final ScanTabsFragment outer;
	final int tabIndex;

	CheckoutDialogListener(ScanTabsFragment outer, int tabIndex) {
		this.outer = outer;
		this.tabIndex = tabIndex;
	}

	@Override
	public void onNegativeClick(View view, MessageDialog dialog) {
		dialog.dismiss();
		outer.ignorePageChange = true;
		outer.pager.setCurrentItem(tabIndex == 1 ? 0 : 1);
	}
}
