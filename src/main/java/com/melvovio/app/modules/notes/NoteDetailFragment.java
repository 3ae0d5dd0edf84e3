package com.melvovio.app.modules.notes;

import android.os.Bundle;

import com.melvovio.app.BaseFragment;

/**
 * Note page of an item; its edit button (NoteClickListener) opens the note editor for the same
 * item, read from the "type", "typeid", "eventid" and "displayTitle" arguments.
 */
public class NoteDetailFragment extends BaseFragment {
    String type;
    String typeId;
    String eventId;
    String displayTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
            typeId = args.getString("typeid");
            eventId = args.getString("eventid");
            displayTitle = args.getString("displayTitle");
        }
    }
}
