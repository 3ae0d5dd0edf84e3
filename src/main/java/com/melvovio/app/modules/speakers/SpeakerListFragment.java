package com.melvovio.app.modules.speakers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's speakers as a list. Opened from the ask-a-question screen (argument
 * coming_from_askAQuestion) it lists the speakers that take questions, and a tap opens that
 * speaker's questions. Arguments: eventid, coming_from_askAQuestion, moduletypeid.
 */
public class SpeakerListFragment extends BaseFragment {

    /** Module type of ratings and reviews, which shows the speaker list without the Q&A filter. */
    private static final String RATINGS_MODULE = "106";

    private boolean embedded;
    private String moduleTypeId;
    private final List<ContentRecord> speakers = new ArrayList<>();

    /**
     * Marks the list as shown inside another screen's frame, so it leaves that screen's title and
     * menu alone.
     */
    public void markAsEmbedded() {
        embedded = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(!embedded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        loadSpeakers();
        list.setAdapter(new SpeakerAdapter());
        return list;
    }

    private void loadSpeakers() {
        Bundle args = getArguments();
        String eventId = args != null ? args.getString("eventid") : null;
        boolean fromAskQuestion = args != null && args.getBoolean("coming_from_askAQuestion", false);
        moduleTypeId = args != null ? args.getString("moduletypeid") : null;
        String where = "eventid=?";
        if (fromAskQuestion && !RATINGS_MODULE.equals(moduleTypeId)) {
            where += " AND allowQandA=1";
        }
        speakers.clear();
        speakers.addAll(DatabaseHelper.queryFull(false, "speakers", null, where, new String[]{eventId},
                null, null, "name COLLATE NOCASE, firstname COLLATE NOCASE", null));
    }

    /** Opens the questions asked to the speaker, as the ask-a-question screen does for a speaker id. */
    void openSpeaker(ContentRecord speaker) {
        Bundle args = getArguments();
        String name = StringUtils.joinWithSpace(speaker.getTextOrDefault("firstname", ""), speaker.getTextOrDefault("name", "")).trim();
        Intent intent = new Intent();
        intent.putExtra("speakerid", speaker.getText("id"));
        intent.putExtra("eventid", args != null ? args.getString("eventid") : null);
        intent.putExtra("speakername", name);
        Navigator.openActivity(getActivity(), intent, Navigator.questionListName, name);
    }

    class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.SpeakerHolder> {

        @Override
        public SpeakerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_speaker_list_item, parent, false);
            return new SpeakerHolder(view);
        }

        @Override
        public void onBindViewHolder(SpeakerHolder holder, int position) {
            ContentRecord speaker = speakers.get(position);
            holder.name.setText(StringUtils.joinWithSpace(speaker.getTextOrDefault("firstname", ""), speaker.getTextOrDefault("name", "")).trim());
        }

        @Override
        public int getItemCount() {
            return speakers.size();
        }

        class SpeakerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView name;

            SpeakerHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.text_view_speaker_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Speaker ratings (module 106) have no screen in this app, so only the Q&A list
                // opens from here.
                if (position != RecyclerView.NO_POSITION && !RATINGS_MODULE.equals(moduleTypeId)) {
                    openSpeaker(speakers.get(position));
                }
            }
        }
    }
}
