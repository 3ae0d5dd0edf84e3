package com.melvovio.app.modules.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.contacts.repository.ContactRepository;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import java.util.UUID;

/**
 * Note editor (Navigator.noteEditName) for the item of the "type" and "typeid" arguments: shows the
 * stored note, and save stores the text locally and queues it to the server (note/save).
 */
public class NoteEditFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.note_edit, container, false);
        final String type = getArgumentsBundle().getString("type", "note");
        final String typeId = getArgumentsBundle().getString("typeid", "");
        final ContentRecord note = DatabaseHelper.queryFirstMatching("note", "typeid = ? AND type = ?", new String[]{typeId, type});
        final EditText text = (EditText) rootView.findViewById(R.id.text);
        text.setText(note.getTextOrDefault("text", ""));
        TextView save = (TextView) rootView.findViewById(R.id.save);
        save.setText(Localization.ThemeColors.getString("general_action_save"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing note keeps its id and guid; a new one gets the next id after the highest.
                String id = note.getText("id");
                if (StringUtils.isBlank(id)) {
                    id = DatabaseHelper.count("note") == 0 ? "1"
                            : String.valueOf(Integer.parseInt(DatabaseHelper.queryFirstOrdered("note", "id +0 DESC").getText("id")) + 1);
                }
                final String noteId = id;
                final String guid = note.getTextOrDefault("guid", UUID.randomUUID().toString());
                final String title = getArgumentsBundle().getString("displayTitle", "");
                final String body = text.getText().toString();
                // Signed out, the note is kept on the device without a user.
                final String userId = StringUtils.isBlank(UserSession.getUserId(getActivity())) ? "" : UserSession.getUserId(getActivity());
                final ContactRepository repository = new ContactRepository(getActivity());
                repository.saveRecord(noteId, title, body, type, typeId, userId, guid, "35");
                repository.enqueue(() -> {
                    repository.syncRecord(noteId, title, body, type, typeId, userId, guid, "35");
                    return kotlin.Unit.INSTANCE;
                });
                getActivity().finish();
            }
        });
        return rootView;
    }
}
