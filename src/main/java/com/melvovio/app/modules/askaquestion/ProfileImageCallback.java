/*
 * Handles the outcome of loading a member's profile image into a QuestionListFragment. Success
 * does nothing. Failure hides the fragment's attendee image and shows a text view with the
 * member's initials in its place.
 */
package com.melvovio.app.modules.askaquestion;

import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.deutschepostag36783.R;

class ProfileImageCallback implements ImageUtil.ImageCallBack{
    final QuestionListFragment owner;
    final View view;
    final ContentRecord member;
    ProfileImageCallback(QuestionListFragment owner, View view, ContentRecord member){
        this.owner = owner;
        this.view = view;
        this.member = member;
    }
    @Override
    public void onSuccess() {

    }
    @Override
    public void onFailure() {
        // The hidden image is a field of the owner fragment. The initials view is looked up inside
        // the view passed to the constructor.
        this.owner.attendeeImage.setVisibility(View.GONE);
        TextView tvProfileInitial = view.findViewById(R.id.tv_profile_initial);
        tvProfileInitial.setVisibility(View.VISIBLE);
        // Joins initial() of the first name and initial() of the surname, first name first.
        tvProfileInitial.setText(DensityUtils.initial(this.member.getText("firstname"))
                + DensityUtils.initial(this.member.getText("name")));
        // Gives the initials view a localized accessibility description in place of the missing
        // image.
        tvProfileInitial.setContentDescription(Localization.ThemeColors.getLabel("general_label_image"));
    }
}
