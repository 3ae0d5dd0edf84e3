/*
 * A tap on retry reopens the owning ScanTabsFragment's dialog for entering a code.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final ScanTabsFragment owner;

    RetryClickListener(ScanTabsFragment _outer) {
        owner = _outer;
    }

    @Override
    public void onClick(View v) {
        owner.showEnterCodeDialog();
    }
}
