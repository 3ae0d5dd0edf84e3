/*
 * Opens the detail screen for the clicked question. It looks up the holder's adapter position in
 * the adapter's questions list when the click happens.
 */
package com.melvovio.app.modules.askaquestion;

import android.util.Log;
import android.view.View;

import com.melvovio.app.utils.ContentRecord;

class QuestionClickListener implements View.OnClickListener {
    final AskQuestionAdapter.QuestionViewHolder holder;
    final AskQuestionAdapter owner;
    QuestionClickListener(AskQuestionAdapter.QuestionViewHolder holder,AskQuestionAdapter owner){
        this.holder = holder;
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        // The log runs before the position check, so it can report -1.
        Log.d(holder.TAG,"Question at position "+holder.getAdapterPosition()+" clicked.");
        // Position is read at click time; NO_POSITION (-1) during a pending layout is ignored.
        final int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        // Assumes the questions list still has an entry at this position.
        final ContentRecord item = this.owner.questions.get(position);
        this.owner.openQuestionDetail(item);
    }
}
