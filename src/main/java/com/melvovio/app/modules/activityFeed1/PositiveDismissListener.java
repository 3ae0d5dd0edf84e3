/*
 * Closes the message dialog on its positive button, then finishes the activity hosting the
 * post-response callback's fragment, unless that fragment is no longer attached.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class PositiveDismissListener implements MessageDialog.IPositiveButtonClickListener {

    final PostResponseCallback owner;

    PositiveDismissListener(PostResponseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPositiveClick(View clickedView, MessageDialog messageDialog) {
        messageDialog.dismiss();
        if (owner.fragment.getActivity() != null) {
            owner.fragment.getActivity().finish();
        }
    }

}
