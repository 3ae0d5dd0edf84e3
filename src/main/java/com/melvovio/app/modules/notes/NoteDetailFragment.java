package com.melvovio.app.modules.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.note_detail, container, false);
        TextView edit = (TextView) rootView.findViewById(R.id.edit);
        edit.setText(Localization.ThemeColors.getString("general_action_edit"));
        edit.setOnClickListener(new NoteClickListener(this));
        return rootView;
    }

    /** Shows the item's note, as saved by the editor (type "note" without an item). */
    @Override
    public void onResume() {
        super.onResume();
        String noteType = type == null || typeId == null ? "note" : type;
        ((TextView) rootView.findViewById(R.id.text)).setText(DatabaseHelper.queryFirstMatching("note", "typeid = ? AND type = ?",
                new String[]{typeId == null || type == null ? "" : typeId, noteType}).getTextOrDefault("text", ""));
    }
}
