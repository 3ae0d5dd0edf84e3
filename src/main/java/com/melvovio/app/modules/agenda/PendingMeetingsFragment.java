/*
 * Lists the current attendee's meetings that are still awaiting a response for the current event,
 * and leaves the screen when there are none. onCreateView reads the event and attendee ids, themes
 * the empty-state views and sets up the list, then loads. onResume loads again, so the list
 * follows the current status each time the fragment resumes. loadMeetings runs a SQL query through
 * queryMeetings, which turns each row into a ContentRecord and fills in a missing display date.
 * MeetingAdapter then binds each record into a timeline row with title, date and time span,
 * location, speakers and a side line sized to the row.
 */
package com.melvovio.app.modules.agenda;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.deutschepostag36783.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendingMeetingsFragment extends BaseFragment {

    private View                    fragmentView;
    private RecyclerView            recyclerView;
    /**
     * Set in onCreateView before the first load, and bound as the two query parameters in
     * loadMeetings.
     */
    private String                   eventId, attendeeId;
    private ImageView               emptyImageView;
    private TextView                oopsTextView, noContentTextView;

    // Rows without a "date" value get one derived from their "startdate".
    private List<ContentRecord> queryMeetings(String query, String[] args) {
        // Stays empty when the cursor is null or has no rows, and the caller treats that as
        // "nothing pending".
        List<ContentRecord> result = new ArrayList<>();

        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query, args);
        if (cursor != null) {
            // The first moveToNext enters the first row, and the do/while visits each later row
            // exactly once.
            if (cursor.moveToNext()) {
                do {
                    ContentRecord record = new ContentRecord(cursor);

                    String startTime = record.getText("starttime");
                    if(StringUtils.isBlank(record.getText("date"))){
                        String dateExtracted = record.getText("startdate");
                        Date date = null;
                        // The fallback parses startdate as "yyyy-MM-dd hh:mm:ss" and writes it
                        // back as "dd/MM/yyyy". Year-month-day plus a time becomes day/month/year,
                        // and the time is dropped.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        try {
                            date = simpleDateFormat.parse(dateExtracted);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat newDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        String yourDate = newDateFormat.format(date);
                        // Writing into record.values makes later getText("date") calls on this
                        // record return the derived value.
                        record.values.put("date", yourDate);
                    }
                    result.add(record);
                } while (cursor.moveToNext());
            }
            // Closed only after every row has been turned into a record.
            cursor.close();
        }
        return result;
    }

    /**
     * Must run before loadMeetings, because loadMeetings sets the adapter on the recyclerView
     * found here.
     */
    private void initViews( View parentView){

        recyclerView = parentView.findViewById(R.id.recycle_view_pending_meetings);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        emptyImageView = parentView.findViewById(R.id.image_view_empty_content);

        // The empty-state image is tinted by multiplying it with the theme's button background
        // colour.
        emptyImageView.setImageDrawable(ViewHelper.tintDrawableMultiply(getActivity(),
                R.drawable.empty_state_no_content,
                ThemeColors.getColor("buttonBackgroundColor")));
        oopsTextView = parentView.findViewById(R.id.text_view_oops);
        noContentTextView = parentView.findViewById(R.id.text_view_no_content_available);

        ViewHelper.applyTextFont(oopsTextView);
        ViewHelper.applyTextFont(noContentTextView);
        ViewHelper.setTextViewColor(R.id.text_view_oops,
                ThemeColors.getColor("textcolor"),
                parentView);
        ViewHelper.setTextViewColor(R.id.text_view_no_content_available,
                ThemeColors.getColor("textcolor"),
                parentView);
        // Both texts come from the localized label table, so they follow the app's language.
        noContentTextView.setText(ThemeColors.getLabel("empty_label_nothing_found"));
        oopsTextView.setText(ThemeColors.getLabel("empty_label_oops"));
    }

    private void loadMeetings(){

        // Selects the event's sessions that the attendee's persprog rows mark as 'awaiting
        // response'. speakernames is a ", "-joined list of "firstname name", sorted
        // case-insensitively by surname and then first name; IFNULL keeps one missing part from
        // blanking the pair. GROUP BY sessions.id leaves one row per session. Because the WHERE
        // clause keeps only 'awaiting response', every row falls in the CASE value 0, so the order
        // is the day of startdate, then starttime, then endtime.
        String query = "SELECT DISTINCT sessions.*, sessions.starttime, sessions.endtime," +
                "(SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') " +
                "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid" +
                " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, " +
                "speakers.firstname COLLATE NOCASE)) AS speakernames, persprog.meetingstatus " +
                "FROM persprog \n" +
                "\t\t\tINNER JOIN sessions ON persprog.sessionid == sessions.id \n" +
                "\t\t\t\tWHERE sessions.eventid == ?"
                + " AND persprog.attendeeid == ?"
                + " AND meetingstatus=='awaiting response" +
                "' \n" +
                "\t\t\t\tGROUP BY sessions.id \n" +
                "\t\t\t\tORDER BY CASE WHEN meetingstatus IS NULL THEN 1 WHEN meetingstatus = 'awaiting response' THEN 0 WHEN meetingstatus != 'awaiting response' THEN 1 END, date(startdate), starttime, endtime";

        // String.valueOf turns a null id into the text "null", which is then bound as the
        // argument.
        List<ContentRecord> meetings = queryMeetings(query,
                new String[]{String.valueOf(eventId), String.valueOf(attendeeId)});
        int counter = meetings.size();
        // With at least one meeting, a new adapter replaces any earlier one. With none,
        // popOrFinish leaves the screen.
        if (counter>0) {
            recyclerView.setAdapter(new MeetingAdapter(meetings));
        }
        else Navigator.popOrFinish(this);
    }



    @Override
    public void onResume(){
        // On first display onCreateView has already loaded, so the query runs a second time here.
        loadMeetings();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_pending_meetings, container, false);

        // Both ids must be read before loadMeetings below, which binds them into the query.
        eventId = EventSession.getInstance().getEventId();
        attendeeId = UserSession.getAttendeeId(getActivity());
        initViews(fragmentView);
        loadMeetings();

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records a screen view with a tracking entry built by Navigator2.
        Navigator2.trackView(this, Navigator2.createEntry("95","detail",null));
    }

    class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder> {

        final PendingMeetingsFragment fragment = PendingMeetingsFragment.this;
        private List<ContentRecord> meetings = new ArrayList<>();

        public MeetingAdapter(List<ContentRecord> meetings) {
            // Keeps the caller's list reference; no copy is made here.
            this.meetings = meetings;
        }

        @Override
        public int getItemCount() {
            return meetings.size();
        }

        @Override
        public void onBindViewHolder(MeetingViewHolder holder, final int position) {

            final ContentRecord meeting = meetings.get(position);

            // The title is the localized meeting label, a colon, then the session name.
            holder.titleText.setText(ThemeColors.getLabel("meeting_label_meeting") + ": " + meeting.getText("name"));

            // Builds a half-transparent navbar colour. For example, 0xFF1A2B3C becomes "ff1a2b3c";
            // dropping the two alpha digits and prefixing "#80" gives "#801a2b3c". The view alpha
            // of 0.8 fades it further.
            holder.sessionLayout.setBackgroundColor(Color.parseColor("#80"+Integer.toHexString(ThemeColors.getColor("navbarColor")).substring(2)));
            holder.sessionLayout.setAlpha(0.8f);

            // Compares only the yyyy-MM-dd part of start and end, case-insensitively, to decide
            // whether the meeting fits within one day.
            if (

                    FavoritesFragment.reformatDate(meeting.getText("startdate"), "yyyy-MM-dd").
                            equalsIgnoreCase(FavoritesFragment.reformatDate(meeting.getText("enddate"), "yyyy-MM-dd")))

            {
                // Same day: only the times are shown. "h" is replaced with ":" so "14h30" becomes
                // "14:30" before reformatting to HH:mm. A missing time is passed on as an empty
                // string.
                holder.dateTimeText.setText(DateFormatter.reformatDate(getActivity(), meeting.getTextOrDefault("starttime", "").replace("h", ":"), "HH:mm")
                        + " - " +
                        DateFormatter.reformatDate(getActivity(), meeting.getTextOrDefault("endtime", "").replace("h", ":"), "HH:mm"));
            } else {

                String dateExtractedStart = meeting.getText("startdate");
                String dateExtractedEnd = meeting.getText("enddate");
                Date dateStart = null;
                Date dateEnd = null;
                // Multi-day: both full dates are parsed with the same pattern queryMeetings uses.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    dateStart = simpleDateFormat.parse(dateExtractedStart);
                    dateEnd = simpleDateFormat.parse(dateExtractedEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // "MMM dd" puts the abbreviated month and a two-digit day in front of each time,
                // such as "Mar 05 09:00 - Mar 06 17:00".
                SimpleDateFormat yourDateFormat = new SimpleDateFormat("MMM dd");
                String resultDateExtractedStart = yourDateFormat.format(dateStart);
                String resultDateExtractedEnd = yourDateFormat.format(dateEnd);

                holder.dateTimeText.setText(resultDateExtractedStart + " " + DateFormatter.reformatDate(getActivity(), meeting.getTextOrDefault("starttime", "").replace("h", ":"), "HH:mm")
                        + " - " +
                        resultDateExtractedEnd + " " + DateFormatter.reformatDate(getActivity(), meeting.getTextOrDefault("endtime", "").replace("h", ":"), "HH:mm"));

            }

            // A "meeting" value of "0", or no value at all, uses locationname. Any other value
            // uses the location field. Either way the row is hidden when that field has no value.
            if(meeting.getTextOrDefault("meeting", "0").equals("0")){
                if (meeting.hasValue("locationname")){
                    holder.showLocation(meeting.getTextOrDefault("locationname",""));
                } else
                    holder.hideLocation();
            } else {
                if (meeting.hasValue("location")) {
                    holder.showLocation(meeting.getText("location"));
                } else
                    holder.hideLocation();
            }


            // The speaker subquery yields NULL when no speaker is linked to the session; this
            // check then decides whether the speaker row is shown.
            if (meeting.getText("speakernames") != null){
                holder.speakerLayout.setVisibility(View.VISIBLE);
                holder.speakersText.setText(meeting.getText("speakernames"));
            } else {
                holder.speakerLayout.setVisibility(View.GONE);
            }


            // A new listener is made on every bind, so a recycled row always points at the record
            // it currently shows.
            holder.itemView.setOnClickListener(new MeetingClickListener(this, meeting));

            // measure(0, 0) uses an UNSPECIFIED spec and gives the block's natural height. It must
            // follow the text and visibility changes above for that height to be current.
            holder.sessionLayout.measure(0, 0);
            int height = holder.sessionLayout.getMeasuredHeight();

            // Every row shows the meeting icon and hides the circle marker.
            holder.meetingImage.setVisibility(View.VISIBLE);
            holder.meetingImage.setImageDrawable(ViewHelper.tintDrawableMultiply(getActivity(),
                    R.drawable.icon_timeline_meeting,
                    ThemeColors.getColor("actionImageOverlayColor")));
            holder.circleLayout.setVisibility(View.GONE);

            holder.meetingImage.measure(0, 0);
            int heightImage = holder.meetingImage.getMeasuredHeight();

            // The side line spans the taller of the session block and the meeting icon.
            ViewGroup.LayoutParams params = holder.sideLine.getLayoutParams();
            // Example: a block of 120 px and an icon of 48 px give a side line of 120 + 30 = 150
            // px.
            if (height > heightImage) {
                params.height = height+30;
            } else {
                params.height = heightImage+30;
            }
            // Needed so the changed layout height is applied to the side line.
            holder.sideLine.requestLayout();
        }

        @Override
        public MeetingViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // Each row inflates the timeline row layout, and the parent is used only for layout
            // parameters.
            View rootView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.agenda_recycle_view, viewGroup, false);
            return new MeetingViewHolder(rootView);
        }

        /**
         * Looks each view up once and applies fonts, theme colours and icon tints when the holder
         * is created. Binding then changes only content and visibility.
         */
        class MeetingViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText, dateTimeText, locationText, speakersText;
            private LinearLayout sessionLayout, circleLayout;
            private RelativeLayout locationLayout, speakerLayout;
            private ImageView meetingImage, speakerIcon, locationIcon;
            private View sideLine;

            public MeetingViewHolder(View view)     {
                super(view);

                titleText = view.findViewById(R.id.tv_session_name);
                dateTimeText = view.findViewById(R.id.tv_session_date_and_time);
                locationText = view.findViewById(R.id.tv_session_location);
                speakersText = view.findViewById(R.id.tv_session_speakers);
                sessionLayout = view.findViewById(R.id.linear_agenda_session);
                circleLayout = view.findViewById(R.id.linear_circle);
                locationLayout = view.findViewById(R.id.rel_session_location);
                speakerLayout = view.findViewById(R.id.rel_session_speaker);
                meetingImage = view.findViewById(R.id.meeting_image);
                sideLine = view.findViewById(R.id.side_line);
                speakerIcon = view.findViewById(R.id.iv_session_speaker);
                locationIcon = view.findViewById(R.id.iv_session_location);


                ViewHelper.applyTextFont(titleText);
                // The title uses the navbar colour, and the other texts use the theme text colour.
                ViewHelper.setTextViewColor(R.id.tv_session_name,
                        ThemeColors.getColor("navbarColor"),
                        view);
                ViewHelper.applyTextFont(dateTimeText);
                ViewHelper.setTextViewColor(R.id.tv_session_date_and_time,
                        ThemeColors.getColor("textcolor"),
                        view);
                ViewHelper.applyTextFont(locationText);
                ViewHelper.setTextViewColor(R.id.tv_session_location,
                        ThemeColors.getColor("textcolor"),
                        view);
                ViewHelper.applyTextFont(speakersText);
                ViewHelper.setTextViewColor(R.id.tv_session_speakers,
                        ThemeColors.getColor("textcolor"),
                        view);

                speakerIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getActivity(),
                        R.drawable.icon_inline_speaker,
                        ThemeColors.getColor("textcolor")));

                locationIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getActivity(),
                        R.drawable.icon_location_agenda,
                        ThemeColors.getColor("textcolor")));
            }

            /**
             * Hides the whole location row, icon included, rather than just clearing its text.
             */
            public void hideLocation(){
                locationLayout.setVisibility(View.GONE);
            }

            public void showLocation(String locationname){
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(locationname);
            }

        }
    }
}
