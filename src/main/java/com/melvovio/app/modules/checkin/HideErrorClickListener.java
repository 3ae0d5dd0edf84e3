/*
 * Hides the error panel that CheckoutScanCallback passes in by setting it to GONE when the panel's
 * OK button is clicked.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

class HideErrorClickListener implements View.OnClickListener {
    final CheckoutScanCallback callback;
    final View errorView;

    HideErrorClickListener(CheckoutScanCallback scanCallback, View view) {
        callback = scanCallback;
        errorView = view;
    }

    public void onClick(View v) {
        errorView.setVisibility(View.GONE);
    }
}
