/*
 * Click handler that dials the number stored in a record's "value" text and then logs a "call"
 * analytics action with the given uri, id and that number.
 */
package com.melvovio.app.utils;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseFragment;

final class CallClickListener implements View.OnClickListener {

    final ContentRecord r;
    final Fragment c;
    final String tc_uri, id;

    CallClickListener(Fragment c, ContentRecord r, String tc_uri, String id) {
        this.c = c;
        this.r = r;
        this.tc_uri = tc_uri;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // BaseFragment hosts are handed to callPhoneFromFragment; any other fragment uses
        // callPhone with only its activity.
        if (c instanceof BaseFragment) {
            IntentLauncher.callPhoneFromFragment(c.getActivity(), r.getText("value"), (BaseFragment) c);
        } else {
            IntentLauncher.callPhone(c.getActivity(), r.getText("value"));
        }
        AnalyticsTracker.INSTANCE.trackActionWithExtra("call", tc_uri, id, r.getText("value"));
    }

}
