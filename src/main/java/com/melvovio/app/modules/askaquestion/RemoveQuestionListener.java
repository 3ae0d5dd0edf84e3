/*
 * Runs when the delete dialog is confirmed. It dismisses the dialog, drops the question from the
 * adapter's list, clears read-only mode, refreshes the whole list and then reports the deletion.
 */
package com.melvovio.app.modules.askaquestion;

import android.view.View;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.views.MessageDialog;

class RemoveQuestionListener implements MessageDialog.IPositiveButtonClickListener {
    final AskQuestionAdapter owner;
    final int position;
    final ContentRecord item;
    RemoveQuestionListener(AskQuestionAdapter owner, int position, ContentRecord item){
        this.owner = owner;
        this.position = position;
        this.item = item;
    }
    @Override
    public void onPositiveClick(View view, MessageDialog messageDialog) {
        messageDialog.dismiss();
        // Removes by the index stored when this listener was built, not by looking the item up
        // again.
        this.owner.questions.remove(this.position);
        this.owner.setReadOnly(false);
        this.owner.notifyDataSetChanged();
        // The listener is told after the local list is already updated.
        this.owner.listener.deleteQuestion(this.item);
    }
}
