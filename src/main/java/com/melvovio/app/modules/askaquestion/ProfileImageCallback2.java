/*
 * Image callback for an asker's profile picture: when loading fails it hides the image view and
 * shows initials built from the record's firstname and name in the tv_profile_initial view of the
 * given root, while success needs no action.
 */
package com.melvovio.app.modules.askaquestion;

import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

class ProfileImageCallback2 implements ImageUtil.ImageCallBack {
    final RoundedImageView imageView;
    final View rootView;
    final ContentRecord question;
    final AddQuestionFragment owner;

    ProfileImageCallback2(AddQuestionFragment addQuestionFragment, RoundedImageView imageView, View rootView, ContentRecord question) {
        this.owner=addQuestionFragment;
        this.imageView = imageView;
        this.rootView = rootView;
        this.question = question;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {
        imageView.setVisibility(View.GONE);
        // The initials view is looked up inside the rootView supplied at construction, each time a
        // failure is reported.
        TextView attendeeInitView = (TextView) rootView.findViewById(R.id.tv_profile_initial);
        attendeeInitView.setVisibility(View.VISIBLE);
        attendeeInitView.setText(DensityUtils.getInitial(question.getText("firstname")) + (DensityUtils.getInitial(question.getText("name"))));
    }
}
