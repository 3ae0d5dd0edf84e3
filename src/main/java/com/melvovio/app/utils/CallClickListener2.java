/*
 * Click handler that dials the number stored under "value" in a ContentRecord from the fragment's
 * activity. It then logs a "call" analytics action with its category and action.
 */
package com.melvovio.app.utils;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseFragment;

final class CallClickListener2 implements View.OnClickListener {
    final Fragment fragment;
    final ContentRecord arguments;
    final String category;
    final String action;

    CallClickListener2(Fragment fragment, ContentRecord arguments, String category, String action) {
        this.fragment = fragment;
        this.arguments = arguments;
        this.category = category;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // BaseFragment hosts also get the fragment passed to placeCall; any other fragment uses
        // the two-argument form.
        if(fragment instanceof BaseFragment) {
            BaseFragment fr = (BaseFragment)fragment;

            IntentLauncher.placeCall(fragment.getActivity(), arguments.getText("value"),fr);
        } else {
            IntentLauncher.placeCall(fragment.getActivity(), arguments.getText("value"));
        }

        // Tracking runs after either branch, with the same "value" text as its label.
        AnalyticsTracker.INSTANCE.trackAction("call", category, action, arguments.getText("value"));
    }
}
