/*
 * Replaces the speaker's image with an initial when the image fails to load in an
 * AnswerQuestionFragment. Success changes nothing.
 */
package com.melvovio.app.modules.askaquestion;

import android.view.View;

import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.StringUtils;

class SpeakerImageCallback implements ImageUtil.ImageCallBack{
    final AnswerQuestionFragment owner;
    SpeakerImageCallback(AnswerQuestionFragment owner){
        this.owner = owner;
    }
    @Override
    public void onSuccess() {

    }
    @Override
    public void onFailure() {
        this.owner.speakerImage.setVisibility(View.GONE);
        this.owner.speakerInitialView.setVisibility(View.VISIBLE);
        String fullName = StringUtils.joinWithSpace(
                this.owner.speaker.getText("firstname"),
                this.owner.speaker.getText("name")
        );
        // initial() is applied to the joined full name here, while the other image callbacks take
        // an initial from each name part separately.
        this.owner.speakerInitialView.setText(DensityUtils.initial(fullName));

    }
}
