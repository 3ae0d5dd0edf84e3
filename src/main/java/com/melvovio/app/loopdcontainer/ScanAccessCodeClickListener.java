/*
 * Opens the access code scanning screen for a result when clicked. The request is tagged with
 * AccessCodeFragment.requestCode, the code under which the result returns to the activity.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.view.View;

class ScanAccessCodeClickListener implements View.OnClickListener {
    final LoopdAccessCodeActivity activity;

    ScanAccessCodeClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), LoopdScanAccessCodeActivity.class);
        activity.startActivityForResult(intent, AccessCodeFragment.requestCode);
    }
}
