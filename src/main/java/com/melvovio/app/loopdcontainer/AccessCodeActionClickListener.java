/*
 * Forwards a tap on its view to the access code activity, which opens the lost-access-code flow
 * through openLostAccessCode.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

class AccessCodeActionClickListener implements View.OnClickListener {

    final LoopdAccessCodeActivity activity;

    AccessCodeActionClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLostAccessCode();
    }
}
