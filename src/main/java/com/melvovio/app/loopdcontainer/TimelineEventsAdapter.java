/*
 * RecyclerView adapter for the timeline's event cards. Each bind fills a card from an event
 * ContentRecord with its name, date range, venue name, and a cover photo or theme colour. It also
 * attaches EventCardClickListener with this adapter and the holder. The venue comes from the first
 * venues row whose eventid matches the event's id.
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
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.deutschepostag36783.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimelineEventsAdapter extends RecyclerView.Adapter<TimelineEventsAdapter.EventCardViewHolder> {

    Context context;
    List<ContentRecord> events;
    int today;

    public TimelineEventsAdapter(Context context, List<ContentRecord> events) {
        this.events = events;
        this.context = context;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatToday = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        today = Integer.parseInt(formatToday.format(c.getTime()));
    }

    /**
     * Holds the timeline card's views, found once for each inflated card, plus eventId, which each
     * bind overwrites with the current event's id.
     */
    public static class EventCardViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView dateView;
        TextView nameView;
        TextView locationView;
        TextView liveLabel;
        ImageView iconBackground;
        ImageView liveIndicator;
        LinearLayout locationWrapper;
        String eventId;

        public EventCardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            dateView = itemView.findViewById(R.id.event_date);
            nameView = itemView.findViewById(R.id.event_name);
            locationView = itemView.findViewById(R.id.event_location);
            iconBackground = itemView.findViewById(R.id.event_icon_background);
            liveIndicator = itemView.findViewById(R.id.event_live_indicator);
            locationWrapper = itemView.findViewById(R.id.event_location_wrapper);
            liveLabel = itemView.findViewById(R.id.event_live_label);
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(EventCardViewHolder viewHolder, int pos) {
        ContentRecord event = events.get(pos);
        // A database query runs on every bind, including each time a recycled card scrolls back
        // into view.
        ContentRecord venue = DatabaseHelper.queryFirstWhere("venues", "eventid", event.getText("id"));

        // eventId is set on the holder before the listener is attached, and the listener is given
        // the holder itself.
        viewHolder.eventId = event.getText("id");

        viewHolder.cardView.setOnClickListener(new EventCardClickListener(this, viewHolder));
        viewHolder.nameView.setText(event.getText("name"));
        viewHolder.dateView.setText(StringUtils.formatDateRange(context, event.getText("datefrom"), event.getText("dateto")));

        // The location row is hidden when there is no venue row or it has no name, and shown
        // otherwise. Both cases are set explicitly because a recycled card may carry either state.
        if(venue != null && venue.hasValue("name")) {
            viewHolder.locationWrapper.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(venue.getText("name"));
        } else {
            viewHolder.locationWrapper.setVisibility(View.GONE);
        }

        // A cover photo is shown when one is present; otherwise the background takes the theme's
        // buttonBackgroundColor, resolved for this event's appid and id.
        if (event.hasValue("eventcoverphoto")) {
            ImageUtil.showImage(viewHolder.iconBackground, event.getText("eventcoverphoto"));
        } else {
            // Like RecentEventsAdapter, any image left on a recycled view is cleared before
            // the colour fallback.
            viewHolder.iconBackground.setImageDrawable(null);
            viewHolder.iconBackground.setBackgroundColor(Localization.ThemeColors.getColor("buttonBackgroundColor", event.getText("appid"), event.getText("id")));
        }

        // The live label text and the indicator animation are set on every card. This adapter does
        // not compare the event's dates with today and does not toggle their visibility.
        viewHolder.liveIndicator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));
        viewHolder.liveLabel.setText(Localization.ThemeColors.getLabel("homescreen_label_live"));
    }

    @Override
    public EventCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to its parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_loopd_event_card_timeline,viewGroup, false);

        return new EventCardViewHolder(v);
    }
}
