/*
 * Sets the view it was built with to GONE on any click; HighlightScanCallback supplies both itself
 * and that view.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
    final HighlightScanCallback callback;
    final View targetView;

    HideViewClickListener(HighlightScanCallback scanCallback, View view) {
        callback = scanCallback;
        targetView = view;
    }

    public void onClick(View v) {
        targetView.setVisibility(View.GONE);
    }
}
