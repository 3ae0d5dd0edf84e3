/*
 * Forwards clicks on the login submit button to the activity's submitButtonClicked method, passing
 * along the clicked view.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

    /**
     * Submit button
     */
    class LoginSubmitClickListener implements View.OnClickListener {
        final LoopdLoginActivity activity;

        LoginSubmitClickListener(LoopdLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.submitButtonClicked(v);
        }
    }
