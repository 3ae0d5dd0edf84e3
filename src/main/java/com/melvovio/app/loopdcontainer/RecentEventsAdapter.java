/*
 * RecyclerView adapter for the recent-events cards. Each bind fills a card from an event
 * ContentRecord: name, date range, a live marker when today falls within the event's dates, a
 * cover photo or theme colour, and an image or initials. Date checks compare yyyyMMdd integers
 * with today. In delete mode every card shows a delete button handled by EventDeleteClickListener,
 * and tapping a card opens the event through EventCardClickListener2.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.deutschepostag36783.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RecentEventsAdapter extends RecyclerView.Adapter<RecentEventsAdapter.EventCardViewHolder> {

    Context context;
    private List<ContentRecord> events;
    String liveLabel;
    /**
     * Today as yyyyMMdd digits in one int. It is set once in the constructor and is not refreshed
     * for as long as the adapter lives.
     */
    int today;
    private boolean deleteMode = false;
    RecentEventDeletedListener deletedListener;

    public interface RecentEventDeletedListener {
        void onEventDeleted();
    }

    public RecentEventsAdapter(Context context, List<ContentRecord> events, RecentEventDeletedListener listener) {
        this.events = events;
        this.context = context;
        deletedListener = listener;
        liveLabel = Localization.ThemeColors.getLabel("homescreen_label_live");
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatToday = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // Locale.ENGLISH pins the formatted date to ASCII digits, which Integer.parseInt accepts.
        today = Integer.parseInt(formatToday.format(c.getTime()));
    }

    /**
     * Strips dashes so that a dash-separated date becomes a comparable int, while "0" stays 0. Any
     * other non-digit text makes Integer.parseInt throw NumberFormatException.
     */
    private int parseDate(String text) {
        return Integer.parseInt(text.replace("-", ""));
    }

    /**
     * Returns the index of the first event whose datefrom..dateto range contains today. It returns
     * 0 when the list is empty or no event is live, so 0 doesn't tell those cases apart from a
     * live first event.
     */
    public int findCurrentEventPosition() {
        if(events.size() == 0) {
            return 0;
        }

        int currentEventIndex = -1;

        int index = 0;
        for (ContentRecord event : events) {
            // A missing date defaults to 0. A datefrom of 0 is always at or below today, but a
            // dateto of 0 is always below it, so an event without dateto is never current. With
            // the first event ending before today and the second spanning it, the loop breaks and
            // returns 1.
            int dateFrom = parseDate(event.getTextOrDefault("datefrom", "0"));
            int dateTo = parseDate(event.getTextOrDefault("dateto", "0"));
            if(dateFrom <= today && dateTo >= today) {
                currentEventIndex = index;
                break;
            }
            index++;
        }

        if(currentEventIndex == -1) {
            return 0;
        }
        return currentEventIndex;
    }

    /**
     * Holds the card's views, looked up once for each inflated card, plus eventId, which each bind
     * overwrites.
     */
    public static class EventCardViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView dateView;
        TextView nameView;
        TextView liveLabel;
        ImageView iconView;
        TextView initialView;
        ImageView liveIndicator;
        ImageView iconBackground;
        LinearLayout liveContainer;
        ImageView deleteButton;
        String eventId;

        public EventCardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            dateView = itemView.findViewById(R.id.event_date);
            nameView = itemView.findViewById(R.id.event_name);
            liveLabel = itemView.findViewById(R.id.event_live_label);
            iconView = itemView.findViewById(R.id.event_icon);
            initialView = itemView.findViewById(R.id.tv_initial);
            liveIndicator = itemView.findViewById(R.id.event_live_indicator);
            iconBackground = itemView.findViewById(R.id.event_icon_background);
            liveContainer = itemView.findViewById(R.id.event_live);
            deleteButton = itemView.findViewById(R.id.event_delete);
        }
    }

    /**
     * Only swaps the list reference and doesn't notify the adapter, so the caller must call a
     * notify method for the change to show.
     */
    public void setEvents(List<ContentRecord> events) {
        this.events = events;
    }

    /**
     * Both mode switches call notifyDataSetChanged, so every bound card is rebound and its delete
     * button follows the new mode.
     */
    public void enableDeleteMode(){
        deleteMode = true;
        notifyDataSetChanged();
    }

    public void disableDeleteMode(){
        deleteMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(EventCardViewHolder viewHolder, int pos) {
        ContentRecord event = events.get(pos);

        // The card and delete listeners receive the holder and read eventId from it when tapped,
        // so a recycled holder always carries the id of its latest bind.
        viewHolder.eventId = event.getText("id");

        viewHolder.cardView.setOnClickListener(new EventCardClickListener2(this, viewHolder));
        viewHolder.nameView.setText(event.getText("name"));
        viewHolder.dateView.setText(StringUtils.formatDateRange(context, event.getText("datefrom"), event.getText("dateto")));

        // The card is live when datefrom ≤ today ≤ dateto. Otherwise the container is hidden, so a
        // recycled card doesn't keep a live marker from its previous event.
        int dateFrom = parseDate(event.getTextOrDefault("datefrom", "0"));
        int dateTo = parseDate(event.getTextOrDefault("dateto", "0"));

        if(dateFrom <= today && today <= dateTo) {
            viewHolder.liveLabel.setText(Localization.ThemeColors.getLabel("homescreen_label_live"));
            viewHolder.liveContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveContainer.setVisibility(View.GONE);
        }

        // Without a cover photo, setImageResource(0) clears any image left on a recycled card, and
        // the background then takes the theme's buttonBackgroundColor for this event's appid and
        // id.
        if (event.hasValue("eventcoverphoto")) {
            ImageUtil.showImage(viewHolder.iconBackground, event.getText("eventcoverphoto"));
        } else {
            viewHolder.iconBackground.setImageResource(0);
            viewHolder.iconBackground.setBackgroundColor(Localization.ThemeColors.getColor("buttonBackgroundColor", event.getText("appid"), event.getText("id")));
        }

        // On every bind exactly one of the image view and the initials view is visible, and the
        // other is set to GONE.
        if (event.hasValue("imageurl")) {
            viewHolder.initialView.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.VISIBLE);
            ImageUtil.showImage(viewHolder.iconView, event.getText("imageurl"));
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.initialView.setVisibility(View.VISIBLE);
            String initial = DensityUtils.getInitials(event.getText("name"));
            initial = initial.toUpperCase();
            // With blank initials the view's text and background are cleared, so nothing from a
            // recycled item remains.
            if (!StringUtils.isBlank(initial)) {
                viewHolder.initialView.setText(initial);
                viewHolder.initialView.setBackgroundResource(R.drawable.initial_bg_rounded_rectangle);
            } else {
                viewHolder.initialView.setText("");
                viewHolder.initialView.setBackgroundResource(0);
            }
        }

        viewHolder.liveIndicator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));

        // The delete listener is attached only in delete mode; outside it the button is just
        // hidden.
        if(deleteMode){
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setContentDescription(Localization.ThemeColors.getLabel("general_action_delete"));
            viewHolder.deleteButton.setOnClickListener(new EventDeleteClickListener(this, viewHolder));
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public EventCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to its parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_loopd_event_card,viewGroup, false);
        return new EventCardViewHolder(v);
    }
}
