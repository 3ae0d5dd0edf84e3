/*
 * Forwards a tap on its view to login on the login activity it was built with.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

class LoginClickListener implements View.OnClickListener {

    final LoopdLoginActivity activity;

    LoginClickListener(LoopdLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.login();
    }
}
