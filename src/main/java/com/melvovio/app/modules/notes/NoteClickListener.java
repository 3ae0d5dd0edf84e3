/*
 * Opens the note editor from the owning detail fragment on click, always passing the fragment's
 * event id and display title, plus its type and type id when both are set.
 */
package com.melvovio.app.modules.notes;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class NoteClickListener implements View.OnClickListener {
    final NoteDetailFragment owner;

    NoteClickListener(NoteDetailFragment noteDetailFragment) {
        this.owner = noteDetailFragment;
    }

    @Override
    public void onClick(View view) {
        // If either type or typeId is null, the editor opens as a plain note with type "note" and
        // no typeid extra.
        if (this.owner.type == null || this.owner.typeId == null) {
            Intent intent = new Intent();
            intent.putExtra("type", "note");
            intent.putExtra("eventid", this.owner.eventId);
            intent.putExtra("displayTitle", this.owner.displayTitle);
            Navigator.openActivity(this.owner.getActivity(), intent, Navigator.noteEditName,"");
            return;
        }
        Intent intent2 = new Intent();
        intent2.putExtra("type", this.owner.type);
        intent2.putExtra("typeid", this.owner.typeId);
        intent2.putExtra("eventid", this.owner.eventId);
        intent2.putExtra("displayTitle", this.owner.displayTitle);
        Navigator.openActivity(this.owner.getActivity(), intent2, Navigator.noteEditName,"");
    }
}
