/*
 * Stores the clicked row's speaker as the fragment's selection, shows the speaker's first name and
 * surname joined by a space, and hides the speaker dialog.
 */
package com.melvovio.app.modules.askaquestion;

import android.view.View;

import com.melvovio.app.utils.StringUtils;

class SpeakerClickListener implements View.OnClickListener{
    final AddQuestionFragment.SpeakerAdapter.ViewHolder holder;
    final AddQuestionFragment.SpeakerAdapter adapter;
    SpeakerClickListener(AddQuestionFragment.SpeakerAdapter.ViewHolder holder,AddQuestionFragment.SpeakerAdapter adapter){
        this.holder = holder;
        this.adapter = adapter;
    }
    @Override
    public void onClick(View view) {
        // The position is read at click time and used directly as an index into the fragment's
        // speakers list.
        adapter.fragment.selectedSpeaker = adapter.fragment.speakers.get(holder.getAdapterPosition());
        adapter.fragment.speakerNameText.setText(StringUtils.joinWithSpace(
                adapter.fragment.selectedSpeaker.getText("firstname"),
                adapter.fragment.selectedSpeaker.getText("name")
        ));
        adapter.fragment.speakerDialog.hide();
    }
}
