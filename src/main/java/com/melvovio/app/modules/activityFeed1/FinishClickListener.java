/*
 * Closes the host activity on click, but only while the fragment is still attached, since
 * getActivity() is null after detaching.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final FullScreenImageFragment fragment;

    FinishClickListener(FullScreenImageFragment fullScreenImageFragment) {
        this.fragment = fullScreenImageFragment;
    }

    @Override
    public void onClick(View view) {
        if (null != fragment.getActivity())
            fragment.getActivity().finish();
    }
}
