/*
 * Falls back to text initials when a member's image fails to load in an AnswerQuestionFragment. On
 * success nothing changes.
 */
package com.melvovio.app.modules.askaquestion;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;

class ProfileInitialCallback implements ImageUtil.ImageCallBack{
    final AnswerQuestionFragment owner;
    final ContentRecord member;
    ProfileInitialCallback(AnswerQuestionFragment owner, ContentRecord member){
        this.owner = owner;
        this.member = member;
    }
    @Override
    public void onSuccess() {

    }
    @Override
    public void onFailure() {
        // Acts only when both of the owner's views exist. Otherwise it changes nothing, and
        // neither view is touched.
        if(this.owner.attendeeImage!=null && this.owner.attendeeInitialView!=null) {
            this.owner.attendeeImage.setVisibility(View.GONE);
            this.owner.attendeeInitialView.setVisibility(View.VISIBLE);
            // First-name initial followed by surname initial.
            this.owner.attendeeInitialView.setText(DensityUtils.initial(this.member.getText("firstname"))
                    + DensityUtils.initial(this.member.getText("name")));
        }
    }
}
