/*
 * Handles the confirm button of a message dialog on the overview fragment: it closes the dialog,
 * starts the checkout of everyone, then calls onResume on each added tab fragment and on the
 * overview itself.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class ReloadDialogListener implements MessageDialog.IPositiveButtonClickListener {
    final CheckinOverviewFragment fragment;

    ReloadDialogListener(CheckinOverviewFragment detailFragment) {
        fragment = detailFragment;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog fragment) {
        fragment.dismiss();
        this.fragment.startCheckoutAll();
        for (CheckinOverviewFragment.FragmentWithTitle fwt : this.fragment.tabs) {
            if (fwt.fragment.isAdded()) {
                fwt.fragment.onResume();
            }
        }

        this.fragment.onResume();
    }
}
