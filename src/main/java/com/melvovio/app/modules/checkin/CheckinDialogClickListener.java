/*
 * Handles the positive button of a text-input dialog on ScanTabsFragment: it dismisses the dialog
 * and passes the typed text, as a scan result, to the fragment on the page currently showing.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class CheckinDialogClickListener implements MessageDialog.IPositiveButtonClickListener { final ScanTabsFragment fragment;
    CheckinDialogClickListener(ScanTabsFragment fragment) { this.fragment = fragment; }

    @Override
    public void onPositiveClick(View v, MessageDialog dialog) {
        dialog.dismiss();
        // Page 0 goes to the check-in fragment and page 1 to the check-out fragment; on any other
        // page the input is dropped.
        switch (fragment.pager.getCurrentItem()) {
            case 0:
                fragment.checkInFragment.handleScanResult(dialog.getInputText());
                break;
            case 1:
                fragment.checkOutFragment.handleScanResult(dialog.getInputText());
                break;
        }
    }
}
