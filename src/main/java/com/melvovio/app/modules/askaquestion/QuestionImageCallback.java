/*
 * Shows initials in place of a question author's avatar when the image fails to load. It only does
 * so while the holder still shows the row it was created for.
 */
package com.melvovio.app.modules.askaquestion;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;

class QuestionImageCallback implements ImageUtil.ImageCallBack {
    final AskQuestionAdapter owner;
    final AskQuestionAdapter.QuestionViewHolder holder;
    final ContentRecord member;
    /**
     * The adapter position at construction time, kept so onFailure can detect that the holder has
     * been recycled for another row.
     */
    private final int position;
    QuestionImageCallback(AskQuestionAdapter owner, AskQuestionAdapter.QuestionViewHolder holder, ContentRecord member){
        this.position = holder.getAdapterPosition();
        this.owner = owner;
        this.holder = holder;
        this.member = member;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {
        // Acts on the holder captured at request time, only while it still shows the same row.
        if (this.holder.getAdapterPosition() != this.position) {
            return;
        }
        this.holder.avatar.setVisibility(View.GONE);
        this.holder.initialsText.setVisibility(View.VISIBLE);
        // First-name initial followed by surname initial, shown in the holder's initialsText.
        this.holder.initialsText.setText(
                DensityUtils.initial(
                        this.member.getText("firstname")
                ) + DensityUtils.initial(
                        this.member.getText("name")
                )
        );
    }
}
