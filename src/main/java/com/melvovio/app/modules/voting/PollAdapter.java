/*
 * Feeds a RecyclerView with poll cards but exposes only the first shownCount polls of the list,
 * growing that count by a page of ten when checkLoadMore finds the last exposed card on screen.
 * Binding turns each poll's "1" flags into the status and action texts and tags the card with its
 * poll. The adapter is every card's click listener and reads the poll back from that tag to pick
 * the voting or results screen. The attached RecyclerView is kept only between
 * onAttachedToRecyclerView and onDetachedFromRecyclerView, and checkLoadMore does nothing outside
 * that span.
 */
package com.melvovio.app.modules.voting;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.VotingStrings;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of live polls (e.g. in the activity feed). Each card shows the poll name, its
 * state for the user and how many people took it; a tap opens the voting screen for the poll.
 * Cards are added a page at a time as the strip is scrolled to its end.
 */
public class PollAdapter extends RecyclerView.Adapter<PollAdapter.PollViewHolder> implements View.OnClickListener {

    private static final int PAGE_SIZE = 10;

    private List<PollObject> polls;
    private final Activity context;
    private final Activity activity;
    /** Module type id of the screen that shows the strip, e.g. "103" for the activity feed. */
    private final String moduleTypeId;
    private final boolean fromSession;
    /**
     * Number of polls the RecyclerView sees; after setPolls and after each page step it lies
     * between 0 and polls.size().
     */
    private int shownCount;
    /**
     * Set while a page step is posted but has not yet run, so repeated checks in that time post
     * only one step.
     */
    private boolean loadPending;
    private RecyclerView recyclerView;

    public PollAdapter(List<PollObject> polls, Activity context, Activity activity, String moduleTypeId, boolean fromSession) {
        this.context = context;
        this.activity = activity;
        this.moduleTypeId = moduleTypeId;
        this.fromSession = fromSession;
        setPolls(polls);
    }

    /**
     * Replaces the polls shown and starts again with the first page.
     */
    public void setPolls(List<PollObject> polls) {
        this.polls = polls != null ? polls : new ArrayList<PollObject>();
        // Starts with at most one page: 25 polls show 10, and 4 polls show 4.
        this.shownCount = Math.min(PAGE_SIZE, this.polls.size());
        notifyDataSetChanged();
    }

    /**
     * Shows the next page of polls once the last shown card is visible.
     */
    public void checkLoadMore() {
        if (this.recyclerView == null || this.shownCount >= this.polls.size())
            return;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager))
            return;
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Fires when the last exposed card is visible; with 10 shown, that is the card at position
        // 9.
        if (lastVisible >= this.shownCount - 1 && !this.loadPending) {
            this.loadPending = true;
            // Scroll callbacks run during layout, so the change is posted.
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadPending = false;
                    // With 25 polls: start is 10, shownCount becomes 20 and items 10 to 19 are
                    // inserted; the next step goes from 20 to 25 and inserts 5. When nothing is
                    // left, added is 0 and no change is announced.
                    final int start = shownCount;
                    shownCount = Math.min(shownCount + PAGE_SIZE, polls.size());
                    final int added = shownCount - start;
                    if (added > 0)
                        notifyItemRangeInserted(start, added);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public PollViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_poll_item, parent, false);
        // One listener serves every card; onClick finds the poll through the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return new PollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PollViewHolder holder, int position) {
        PollObject poll = this.polls.get(position);
        // The tag is reset on each bind, so a recycled card opens the poll it now shows.
        holder.itemView.setTag(poll);
        holder.name.setText(poll.getName());
        holder.name.setTextColor(ThemeColors.getColor("textcolor"));

        boolean voted = "1".equals(poll.getIsVoteSubmitted());
        holder.status.setText(ThemeColors.getString(voted ? VotingStrings.pollOpenAlreadyVoted : VotingStrings.pollOpen));

        String count = poll.getPollCount();
        // A missing or empty count shows as 0 people.
        if (count == null || count.length() == 0)
            count = "0";
        holder.count.setText(count + " " + ThemeColors.getString(VotingStrings.peopleTookThePoll));

        String action;
        // Not voted gives vote now; voted with multiple submissions allowed gives vote again; any
        // other voted poll gives view results.
        if (!voted)
            action = VotingStrings.voteNow;
        else if ("1".equals(poll.getAllowMultipleSubmission()))
            action = VotingStrings.voteAgain;
        else
            action = VotingStrings.viewResults;
        holder.action.setText(ThemeColors.getString(action));
        holder.action.setTextColor(ThemeColors.getColor("textcolorButtons"));
        holder.action.setBackgroundColor(ThemeColors.getColor("buttonBackgroundColor"));
    }

    @Override
    public int getItemCount() {
        // Returns the exposed page count, not the list size, so later polls stay out of view until
        // checkLoadMore grows the count.
        return this.shownCount;
    }

    /**
     * Opens the poll: the voting screen while the user may still vote, otherwise the results when
     * the poll shows them in the app.
     */
    @Override
    public void onClick(View v) {
        PollObject poll = (PollObject) v.getTag();
        if (poll == null)
            return;
        boolean voted = "1".equals(poll.getIsVoteSubmitted());
        String screen = Navigator.votingName;
        // A user who voted on a poll without multiple submissions goes to the results screen, and
        // only when the poll shows results in the app; otherwise the tap opens nothing. Every
        // other case goes to the voting screen.
        if (voted && !"1".equals(poll.getAllowMultipleSubmission())) {
            if (!"1".equals(poll.getShowResultsInApp()))
                return;
            screen = Navigator.voteResultsName;
        }
        Intent intent = new Intent();
        // The poll travels as a Parcelable, together with its id, its launcher id, the host
        // screen's module type id and whether the strip came from a session.
        intent.putExtra("poll", poll);
        intent.putExtra("id", poll.getId());
        intent.putExtra("launcherid", poll.getLauncherId());
        intent.putExtra("moduletypeid", this.moduleTypeId);
        intent.putExtra("isFromSession", this.fromSession);
        Navigator.openActivity((androidx.fragment.app.FragmentActivity) this.activity, intent, screen,
                ThemeColors.getString(VotingStrings.liveVoting));
    }

    /**
     * Holds the card's four text views, looked up once for each inflated card.
     */
    static class PollViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final TextView count;
        final TextView action;

        PollViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.tv_poll_name);
            this.status = (TextView) itemView.findViewById(R.id.tv_poll_status);
            this.count = (TextView) itemView.findViewById(R.id.tv_poll_count);
            this.action = (TextView) itemView.findViewById(R.id.tv_poll_action);
        }
    }
}
