/*
 * Runs one SQL query for the session, with its location name and joined speaker names, and copies
 * the first row into a ContentRecord before closing the cursor. The record's fields then fill the
 * text views. The same id and eventid go to PersonalProgram2, which adds the programme button to
 * the root view. Everything happens on the main thread inside onCreateView.
 */
package com.melvovio.app.modules.sessions;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.PersonalProgram2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

/**
 * Detail page of one session or meeting (meetings are kept in "sessions" too), found by the "id"
 * argument: its name, times, location, speakers and description, and the personal programme's add/remove button.
 */
public class SessionDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_session_detail, container, false);

        // LEFT OUTER JOIN keeps a session without a location, leaving locationname NULL. IFNULL
        // stops a missing first or last name from turning a speaker's whole entry NULL.
        // GROUP_CONCAT then gives, for example, "Ana Lee, Bo Kim".
        String query = "SELECT sessions.*, locations.name AS locationname,"
                + " (SELECT GROUP_CONCAT(IFNULL(speakers.firstname, '') || ' ' || IFNULL(speakers.name, ''), ', ') FROM speakers"
                + " JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id) AS speakernames"
                + " FROM sessions LEFT OUTER JOIN locations ON sessions.locationid = locations.id WHERE sessions.id = ?";
        // The id is bound as a query argument rather than pasted into the SQL.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query, new String[]{getArgumentsBundle().getString("id")});
        // An id with no matching row gives an empty record, and the views fall back to their
        // defaults.
        ContentRecord session = cursor.moveToNext() ? new ContentRecord(cursor) : new ContentRecord();
        // Closed right after the first row is copied, so no cursor outlives this method.
        cursor.close();

        // Times are stored as "09h30".
        String times = session.getTextOrDefault("starttime", "") + " - " + session.getTextOrDefault("endtime", "");
        // When the join gives no name, the session's own "location" column is used below.
        String location = session.getTextOrDefault("locationname", "");
        ((TextView) rootView.findViewById(R.id.text_view_session_name)).setText(session.getTextOrDefault("name", ""));
        ((TextView) rootView.findViewById(R.id.text_view_session_time)).setText(times.replace("h", ":"));
        ((TextView) rootView.findViewById(R.id.text_view_session_location)).setText(
                StringUtils.isBlank(location) ? session.getTextOrDefault("location", "") : location);
        ((TextView) rootView.findViewById(R.id.text_view_session_speakers)).setText(session.getTextOrDefault("speakernames", ""));
        ((TextView) rootView.findViewById(R.id.text_view_session_description)).setText(session.getTextOrDefault("description", ""));
        // The ids come from the loaded row, not the argument.
        new PersonalProgram2(getActivity(), rootView, PersonalProgram2.Type.session, session.getText("id"), session.getText("eventid")).createButton();
        return rootView;
    }
}
