/*
 * Shows sessions in a RecyclerView, one row per record with date, start and end time, name,
 * location and speaker names. Searching never edits a list in place. Instead, filter builds a list
 * of matches from filteredItems, and updateItems puts a brand-new SessionAdapter on the
 * RecyclerView captured in onAttachedToRecyclerView. Each ViewHolder applies fonts, text colors
 * and the separator color once and gives its row a SessionItemClickListener.
 */
package com.melvovio.app.modules.askaquestion;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {
    /**
     * Only used to hand the same value to each replacement adapter built in updateItems.
     */
    ContentRecord listConfig;

    // list with actual data
    List<ContentRecord> items;

    /**
     * Starts empty and changes only through setSearchText.
     */
    String searchText = "";

    // unfiltered list of data
    private List<ContentRecord> filteredItems;

    // calling activity
    FragmentActivity activity;
    /**
     * Stays null until the adapter is attached to a RecyclerView.
     */
    private RecyclerView recyclerView;

    /**
     * Both fields refer to the same list object, and nothing in this class modifies either list.
     */
    public SessionAdapter(List<ContentRecord> items, FragmentActivity caller, ContentRecord listInfo) {
        this.items = items;
        this.filteredItems = items;
        this.activity = caller;
        this.listConfig = listInfo;
    }

    // searches the content of all list records for a search text and creates a filter list
    // and then sets this new list to the data set bound to the adapter
    public void filter(String searchText) {
        // An empty search restores the whole filteredItems list through a new adapter, and a null
        // search text throws here.
        if (searchText.isEmpty()) {
            updateItems(filteredItems);
        } else {
            // Matching is case-insensitive because the term and each field are lowercased before
            // contains.
            String term = searchText.toLowerCase();
            List<ContentRecord> filtered = new ArrayList<>();
            for (ContentRecord e : filteredItems) {
                // A record matches if any of name, location or speakernames contains the term, and
                // null fields are skipped, so "hall" matches a location of "Main Hall". Records
                // already in filtered by equals() are not added again.
                if (((e.getText("name") != null && e.getText("name").toLowerCase().contains(term))
                        || (e.getText("location") != null && e.getText("location").toLowerCase().contains(term))
                        || (e.getText("speakernames") != null && e.getText("speakernames").toLowerCase().contains(term)))
                        && !filtered.contains(e)) {
                    filtered.add(e);
                }
            }
            updateItems(filtered);
        }
    }

    // this method sets the list which is bound to the adapter
    public void updateItems(List<ContentRecord> newItems) {
        // Must only run after this adapter is attached, because recyclerView is set in
        // onAttachedToRecyclerView. The new adapter's filteredItems is newItems, so a later filter
        // on it searches only that list.
        recyclerView.setAdapter(null);
        SessionAdapter adapter = new SessionAdapter(newItems, activity, listConfig);
        // Carries this adapter's stored searchText field over to the replacement.
        adapter.setSearchText(searchText);
        recyclerView.setAdapter(adapter);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the view so updateItems can swap adapters on it.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(SessionAdapter.ViewHolder holder, int position) {
        Log.d("SessionAdapter", "Session position " + position + " clicked ");
        holder.locationView.setVisibility(View.VISIBLE);

        // INVISIBLE keeps the date's space in the row, while location and speakers use GONE and
        // give theirs up.
        if (items.get(position).getText("startdate")!= null) {
            holder.dateView.setVisibility(TextView.VISIBLE);
            // Each field is parsed as HTML to plain text and then passed through
            // DensityUtils.cleanText, so "Q&amp;A" shows as "Q&A".
            holder.dateView.setText(DensityUtils.cleanText(Html.fromHtml(items.get(position).getText("startdate")).toString()));
        }
        else {
            holder.dateView.setVisibility(TextView.INVISIBLE);
        }
        // Times and title are cleared when missing, so a recycled row shows no stale text there.
        if (items.get(position).getText("starttime") != null) {
            holder.startTimeView.setText(DensityUtils.cleanText(Html.fromHtml(items.get(position).getText("starttime")).toString()));
        } else {
            holder.startTimeView.setText("");
        }
        if (items.get(position).getText("endtime") != null) {
            holder.endTimeView.setText(DensityUtils.cleanText(Html.fromHtml(items.get(position).getText("endtime")).toString()));
        } else {
            holder.endTimeView.setText("");
        }
        if (items.get(position).getText("name") != null) {
            holder.titleView.setText(DensityUtils.cleanText(Html.fromHtml(items.get(position).getText("name")).toString()));
        } else {
            holder.titleView.setText("");
        }
        // A missing or "0" locationid hides the location even when text exists, and so does blank
        // text with a valid id; for example, id "12" with location " " is GONE.
        if (items.get(position).getTextOrDefault("locationid", "0").equals("0") || StringUtils.isBlank(items.get(position).getText("location")) ){
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(TextView.VISIBLE);
            holder.locationView.setText(DensityUtils.cleanText(Html.fromHtml(items.get(position).getText("location")).toString()));
        }
        // Only a null value hides speakers, so an empty string still leaves the view visible.
        if (items.get(position).getText("speakernames") != null) {
            holder.speakersView.setVisibility(TextView.VISIBLE);
            holder.speakersView.setText(DensityUtils.cleanText(Html.fromHtml(items.get(position).getText("speakernames")).toString()));
        }
        else {
            holder.speakersView.setVisibility(TextView.GONE);
        }
    }

    @Override
    public SessionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.session_list_ask_a_question_item, parent, false);

        SessionAdapter.ViewHolder viewHolder = new SessionAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView startTimeView;
        private TextView endTimeView;
        private TextView titleView;
        private TextView locationView;
        private TextView speakersView;
        private View separatorView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // Each row's listener gets this holder and the outer adapter.
            itemLayoutView.setOnClickListener(new SessionItemClickListener(this, SessionAdapter.this));

            dateView = (TextView)itemLayoutView.findViewById(R.id.tv_session_date);
            startTimeView = (TextView)itemLayoutView.findViewById(R.id.tv_session_start_time);
            endTimeView = (TextView)itemLayoutView.findViewById(R.id.tv_session_end_time);
            titleView = (TextView)itemLayoutView.findViewById(R.id.tv_session_title);
            locationView = (TextView)itemLayoutView.findViewById(R.id.tv_session_location);
            speakersView = (TextView)itemLayoutView.findViewById(R.id.tv_session_speakers);
            separatorView = itemLayoutView.findViewById(R.id.line);

            // Colors and fonts are set once per created holder, not on each bind, so recycled rows
            // keep them.
            separatorView.setBackgroundColor(Localization.ThemeColors.getColor("cellSeparator"));

            ViewStyler.applyTextFont(dateView);
            ViewStyler.applyTextFont(startTimeView);
            ViewStyler.applyTextFont(endTimeView);
            ViewStyler.applyTextFont(titleView);
            ViewStyler.applyTextFont(locationView);
            ViewStyler.applyTextFont(speakersView);

            ViewStyler.setTextViewColor(R.id.tv_session_date, Localization.ThemeColors.getColor("textcolor"), itemLayoutView);
            ViewStyler.setTextViewColor(R.id.tv_session_start_time, Localization.ThemeColors.getColor("textcolor"), itemLayoutView);
            ViewStyler.setTextViewColor(R.id.tv_session_end_time, Localization.ThemeColors.getColor("textcolor"), itemLayoutView);
            ViewStyler.setTextViewColor(R.id.tv_session_title, Localization.ThemeColors.getColor("textcolor"), itemLayoutView);
            ViewStyler.setTextViewColor(R.id.tv_session_location, Localization.ThemeColors.getColor("textcolor"), itemLayoutView);
            ViewStyler.setTextViewColor(R.id.tv_session_speakers, Localization.ThemeColors.getColor("textcolor"), itemLayoutView);

            // A transparent background lets whatever is behind the list show through each row.
            itemLayoutView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
