/*
 * Forwards a tap on its view to submitAccessCode on the access code activity it was built with.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

class AccessCodeLoginClickListener implements View.OnClickListener {

    final LoopdAccessCodeActivity activity;

    AccessCodeLoginClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAccessCode();
    }
}
