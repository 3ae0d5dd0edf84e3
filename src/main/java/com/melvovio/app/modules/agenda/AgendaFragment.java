/*
 * Shows one event's agenda either as a grouped list or, for the TimeLine filter, as a horizontal
 * day time line with one row per location. buildQuery turns the filter fields into SQL strings,
 * and loadData, requestAgenda and loadAgenda start loaders on the activity's shared LoaderManager,
 * each request told apart by a numeric id. onLoadFinished routes by that id: server refresh
 * results chain into local queries, and query results pass through groupByType and buildRows to
 * the adapter or to the time line layout. Adding or removing sessions runs through further loaders
 * or writes the myagenda table directly, then reports to the AgendaCallbacks listener.
 */
package com.melvovio.app.modules.agenda;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.agenda.AgendaFragment2.FILTER_VIEW_TYPE;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.account.UserUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncOperationLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.RoundedLabelView;
import com.melvovio.deutschepostag36783.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Fragment that holds all agenda state itself: the host either sets fields through create() or
 * passes eventid and issearch as arguments. As LoaderCallbacks it is handed to every initLoader
 * and restartLoader call here, so local query rows and server replies alike arrive in the one
 * onLoadFinished method. As AgendaActionCallback it receives add, remove and dismiss events from
 * the list adapter and the click listeners.
 */
@SuppressLint("ValidFragment")
public class AgendaFragment extends BaseFragment implements AgendaActionCallback,
        LoaderManager.LoaderCallbacks<Object> {

    /**
     * Event id written into every SQL query and every server request; create() assigns it and
     * onCreate overwrites it when the arguments carry an eventid.
     */
    String eventId;
    /**
     * Meaning depends on filterViewType: for TimeLine it holds the comma-separated session group
     * ids put inside an IN list, for Topic it is checked for the localized not-defined label, and
     * for Location it is a location name compared with filterId.
     */
    private String filterName;
    /**
     * Also depends on filterViewType: a date prefix matched with LIKE for TimeLine and parsed as
     * yyyy-MM-dd to find today, the group id list for Topic, a location id for Location and a
     * track id for Track; null selects sessions without a location or track.
     */
    private String filterId;

    /**
     * Host callbacks for visibility, filter and refresh events; most calls to it are guarded by a
     * null check.
     */
    AgendaCallbacks listener;

    /**
     * Query used for logged-out users, covering sessions only; branches of buildQuery that do not
     * assign it, such as MEETINGS or TimeLine with a null filterName, leave the previous value in
     * place.
     */
    private String sessionsQuery = null;
    /**
     * Query used for logged-in users, combining personal agenda sessions with a UNION over
     * meetings whenever AgendaSettings.isMyAgendaAvailable() is true.
     */
    private String meetingsQuery = null;
    /**
     * Search-mode queries: allSessionsQuery lists the recently viewed sessions by id, while
     * allMeetingsQuery is a search template whose literal placeholder word is replaced with the
     * typed text before it runs.
     */
    String allSessionsQuery;
    String allMeetingsQuery;
    /**
     * Current view mode; it selects the SQL in buildQuery, the grouping key in groupByType, and
     * whether onLoadFinished builds the list or the time line. Null means no filter was chosen.
     */
    private FILTER_VIEW_TYPE filterViewType;

    LinearLayout emptyContainer;
    private TextView noContentText;
    private TextView oopsText;
    private TextView nowTextWithLine;
    private ProgressBar progressBar;
    /**
     * Separate spinner turned on while a replacement session is added after a removal, and hidden
     * when the reply to the add arrives.
     */
    private ProgressBar addRemoveProgress;
    RelativeLayout agendaListContainer;
    private ImageView emptyImageView;
    RecyclerView recyclerView;
    /**
     * Root view inflated in onCreateView; initViews finds the time line views through it and
     * Snackbars are anchored to it.
     */
    View rootView2;
    /**
     * Login state fixed by create(); it chooses meetingsQuery over sessionsQuery, shows the
     * meeting controls and enables pull to refresh.
     */
    boolean isLoggedInFlag;
    /**
     * Tag texts read once in onCreate from the localized strings and reused by every bound row.
     */
    private String fullLabel;
    private String closedLabel;
    private String registrationRequiredLabel;
    private String registeredLabel;
    private AgendaAdapter adapter;
    private ItemsLoadedCallback adapterListener;
    private int premiumBackgroundColor;
    private int premiumTextColor;
    private int textColor;
    private int actionOverlayColor;
    /**
     * Current search text; for chat and check-in sources searchSessions stores it so that onResume
     * and loadData can run the search again.
     */
    String searchText;
    private boolean isSearch;
    /**
     * Flat list of header and item rows from buildRows; it is handed to the adapter and scanned in
     * onLoadFinished to copy the ismyagenda flag from add and remove replies.
     */
    private List<CountSource> rows;
    /**
     * Filter record last applied, passed to the adapter with each data update.
     */
    private volatile ContentRecord filterRecord;
    private MenuItem searchMenuItem;
    /**
     * Hour ruler container, looked up again on each buildTimeLine call and emptied before new
     * ticks are added.
     */
    private LinearLayout timeLineColumn;
    /**
     * Holds one inflated time line row per location group, in the same order as the labels added
     * to locationTimeLine.
     */
    private LinearLayout timeLineTimes;
    LinearLayout locationTimeLine;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Circle behind the create-meeting image, visible only for logged-in users when
     * isMyAgendaAvailable() holds.
     */
    private RelativeLayout meetingOval;
    private RelativeLayout pendingMeetingBar;
    private TextView pendingMeetingText;
    /**
     * Last value read by updatePendingMeetings; the outer Count(*) is an aggregate without GROUP
     * BY, so it yields exactly one row and each call overwrites the field.
     */
    private int pendingMeetingCount;

    HorizontalScrollView timeLineScroll;
    private ImageView addMeetingsImage;
    /**
     * Floating Now button on the time line, shown when no current-time line is drawn but a session
     * is running.
     */
    private RelativeLayout nowOval;
    /**
     * Vertical current-time line inside the time line, moved through its FrameLayout margins by
     * placeNowMarker.
     */
    private LinearLayout currentTimeLine;
    private TextView nowLabel;
    private Drawable starIcon;
    private Drawable starFilledIcon;
    private Drawable premiumStarFilledIcon;
    private Drawable premiumSpeakerIcon;
    private Drawable premiumLocationIcon;
    private int navbarColor;
    private int timelineColor;
    private Drawable locationIcon;
    private Drawable speakerIcon;
    private Drawable meetingSpeakerIcon;
    private Drawable meetingLocationIcon;
    private Drawable meetingIcon;
    /**
     * Single track circle color used when a row carries no track colors.
     */
    private int trackDefaultColor;
    private int sessionBackgroundColor;
    private int navbarHalfColor;
    // last scroll position of the time line
    String scrollXPosition = "5";
    /**
     * Both positions are kept as text because they travel in the filter record under posx and
     * posy; applyFilter falls back to 5 and 1 when those are blank, and placeNowMarker parses them
     * with Integer.parseInt to restore the time line scroll.
     */
    String scrollYPosition = "1";

    /**
     * Time line sizes in dp; with minuteWidthDp every minute is 5dp wide, so one hour spans 300dp
     * plus four separator lines.
     */
    final int cellSpacingDp = 8;
    final int lineWidthDp = 1;
    final int minuteWidthDp = 5;
    final int labelPaddingDp = 4;
    final int marginDp = 4;
    /**
     * Day bounds and current time as H.mm text, filled by getDayStartHour, buildTimeLine and
     * getEventTimeString and split on the dot in onLoadFinished; dayStartText always ends in .00,
     * so the ruler begins on a full hour.
     */
    String dayStartText = "";
    String dayEndText = "";
    String currentTimeText = "";

    /**
     * Pixel sizes computed once when the fragment object is built; every horizontal offset on the
     * time line is minutes times minutePx plus one separatorPx per quarter hour passed.
     */
    int minutePx = FavoritesFragment.dpToPx(minuteWidthDp);
    int separatorPx = FavoritesFragment.dpToPx(lineWidthDp);

    /**
     * Groups from the last time line result, keyed by location and ordered by groupByType.
     */
    HashMap<String, List<ContentRecord>> sessionsByGroup = new HashMap<>();
    /**
     * Speaker id that narrows the Day query for chat, check-in and speaker sources to sessions
     * listing that speaker.
     */
    private String speakerId;
    /**
     * Caller type compared with FavoritesFragment.chatType, checkinType and speakerType; chat and
     * check-in sources skip the server refresh and load through the search path instead.
     */
    private String sourceType;

    /**
     * Now-marker offsets in pixels, set once by placeNowMarker while still zero and reset by
     * applyFilter when the previous view was the time line.
     */
    int nowMarkerMargin = 0;
    int nowScrollOffset = 0;
    /**
     * Text and fill colors of the rounded full, closed, registration-required and registered tags
     * drawn by bindSessionRow.
     */
    private int fullTextColor = -1;
    private int fullBackgroundColor = Color.rgb(231, 76, 60);
    private int closedTextColor = -1;
    private int closedBackgroundColor = Color.rgb(231, 76, 60);
    private int requiredTextColor = -1;
    private int requiredBackgroundColor = Color.rgb(243, 156, 18);
    private int registeredTextColor = -1;
    private int registeredBackgroundColor = Color.rgb(46, 204, 113);
    /**
     * Alphabet scroller shown only in the Alpha view, fed with rows and sectionIndexes.
     */
    private RecyclerViewFastScroller fastScroller;
    /**
     * Listener attached to the time line scroll on devices below API level 23, kept so the
     * previous one can be removed before a new one is added on each load.
     */
    private AgendaScrollListener scrollListener;
    /**
     * Section starts for the fast scroller, rebuilt by every groupByType call; each AgendaRow
     * holds the index of the first record of a letter within the query result.
     */
    private List<AgendaRow> sectionIndexes;
    /**
     * Fixed height of a list row and of a meeting side line, 125dp converted once in the
     * constructor.
     */
    private int rowHeightPx;
    /**
     * Row position to scroll to in the Day view, found by buildRows; -1 means none was found.
     */
    private int nowIndex = -1;
    /**
     * Set after the first automatic scroll so that later reloads keep the user's place;
     * applyFilter clears it when the view type changes.
     */
    private boolean scrolledToToday = false;
    /**
     * Parses stored dates; DateFormat.parse reads only the leading yyyy-MM-dd part, so full
     * date-time strings are accepted too.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Output pattern of formatDate; two formatted values are equal text exactly when they fall on
     * the same calendar day.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM-d-yyyy");
    /**
     * Parses full startdate and enddate values for the multi-day text in bindSessionRow.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    /**
     * Only rowHeightPx is set here; the rest of the setup depends on create(), onCreate and
     * onCreateView running in that order.
     */
    public AgendaFragment() {
        rowHeightPx = FavoritesFragment.dpToPx(125);
    }

    /**
     * Counts the meeting requests this attendee has not answered yet: the inner query groups
     * persprog rows by session and attendee so repeated rows for one request count once, and the
     * outer Count(*) counts those groups. The bar appears only with a count above zero, a
     * logged-in user and a view other than TimeLine; the views from initViews must already exist.
     */
    private void updatePendingMeetings() {
        String attendeeId = UserUtils.getAttendeeId(getContext());

        String countQueryMeetings = "select Count(*) as count from " +
                "(select count(*) cnt from persprog  Where attendeeid == '" + attendeeId + "' AND eventid=='" + eventId + "'  AND meetingstatus=='awaiting response' group by sessionid, attendeeid) ";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(countQueryMeetings, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                do {
                    ContentRecord meeting = new ContentRecord(cursor);
                    pendingMeetingCount = Integer.parseInt(meeting.getText("count"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (pendingMeetingCount > 0 && isLoggedInFlag && filterViewType != FILTER_VIEW_TYPE.TimeLine) {
            pendingMeetingBar.setVisibility(View.VISIBLE);
            String content = Localization.ThemeColors.getString("Pending meeting requests") + " [" + pendingMeetingCount + "]";
            pendingMeetingText.setText(content);
            pendingMeetingBar.setContentDescription(content);
            pendingMeetingBar.setBackgroundColor(Localization.ThemeColors.getColor("buttonBackgroundColor"));
            pendingMeetingBar.setOnClickListener(new MeetingsClickListener(this));
        } else {
            pendingMeetingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the floating Now button and its label; hideNowMarker undoes it.
     */
    void showNowMarker() {
        nowOval.setVisibility(View.VISIBLE);
        nowLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the layout views and applies theme colors; it reads textColor and navbarColor, so
     * onCreate must have run first. Views are looked up through both view and rootView2, which are
     * the same object when called from onCreateView.
     */
    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.recycle_view_agenda_sessions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        fastScroller = view.findViewById(R.id.fast_scroller);

        progressBar = view.findViewById(R.id.pb_loading);
        addRemoveProgress = view.findViewById(R.id.pb_loading_add_remove);
        agendaListContainer = view.findViewById(R.id.rel_agenda_list);
        timeLineTimes = rootView2.findViewById(R.id.ll_time_layout);
        locationTimeLine = rootView2.findViewById(R.id.ll_location);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        pendingMeetingText = view.findViewById(R.id.text_view_pending_meeting_count);
        pendingMeetingBar = view.findViewById(R.id.rel_pending_meetings);
        addMeetingsImage = view.findViewById(R.id.image_view_add_meetings);
        nowLabel = view.findViewById(R.id.text_view_now);
        emptyImageView = view.findViewById(R.id.image_view_empty_content);
        emptyContainer = view.findViewById(R.id.linear_layout_no_content);
        oopsText = view.findViewById(R.id.text_view_oops);
        noContentText = view.findViewById(R.id.text_view_no_content_available);
        timeLineScroll = rootView2.findViewById(R.id.hsv_timeline);
        currentTimeLine = rootView2.findViewById(R.id.view_current_time);

        ViewHelper.applyTextFont(pendingMeetingText);
        ViewHelper.setTextViewColor(R.id.text_view_pending_meeting_count, textColor, view);

        ViewHelper.setTextViewColor(R.id.text_view_now, Localization.ThemeColors.getColor("navigationColor"), view);

        ViewHelper.applyTextFont(oopsText);
        ViewHelper.applyTextFont(noContentText);

        ViewHelper.setTextViewColor(R.id.text_view_oops, textColor, view);
        ViewHelper.setTextViewColor(R.id.text_view_no_content_available, textColor, view);

        pendingMeetingBar.setVisibility(View.GONE);
        noContentText.setText(Localization.ThemeColors.getString("empty_label_nothing_found"));
        oopsText.setText(Localization.ThemeColors.getString("empty_label_oops"));
        meetingOval = view.findViewById(R.id.rel_oval_meeting);
        addMeetingsImage.setContentDescription(Localization.ThemeColors.getString("meetingrequest_action_create"));

        nowOval = view.findViewById(R.id.rel_oval_now);
        nowOval.setContentDescription(Localization.ThemeColors.getString("sessions_label_now"));

        // Two oval backgrounds in the navbar color; d1 is set on both meetingOval and nowOval, d2
        // on the create-meeting image.
        ShapeDrawable d1 = new ShapeDrawable(new OvalShape());
        d1.getPaint().setColor(navbarColor);
        ShapeDrawable d2 = new ShapeDrawable(new OvalShape());
        d2.getPaint().setColor(navbarColor);

        // a white navbar color would hide the icon, so it is tinted
        if (navbarColor == Color.WHITE) {
            addMeetingsImage.setImageDrawable(ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_create_meeting, Localization.ThemeColors.getColor("navigationColor")));
        } else
            addMeetingsImage.setImageResource(R.drawable.icon_create_meeting);
        addMeetingsImage.setBackground(d2);

        meetingOval.setBackground(d1);
        nowOval.setBackground(d1);
        nowLabel.setText(Localization.ThemeColors.getString(Localization.ThemeColors.getString("sessions_label_now")));
        nowLabel.setOnClickListener(new ActionClickListener(this));

        // Logged-out users get no meeting controls and no pull to refresh; logged-in users see the
        // meeting controls only when isMyAgendaAvailable() holds.
        if (!isLoggedInFlag) {
            meetingOval.setVisibility(View.GONE);
            addMeetingsImage.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        } else {
            if (AgendaSettings.isMyAgendaAvailable()) {
                meetingOval.setVisibility(View.VISIBLE);
                addMeetingsImage.setVisibility(View.VISIBLE);
            } else {
                meetingOval.setVisibility(View.GONE);
                addMeetingsImage.setVisibility(View.GONE);
            }
            swipeRefreshLayout.setEnabled(true);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));
        addMeetingsImage.setOnClickListener(new EventOpenClickListener(this));
    }

    /**
     * Finds the latest end time, as HHhMM text, on the day in filterId. The first query looks only
     * at sessions ending at 00h00; if one exists the day runs to the end. Otherwise the 00h00
     * condition is stripped from the query text and max(endtime) is taken over the whole day. With
     * user true, personal agenda sessions are combined with meetings when isMyAgendaAvailable()
     * holds.
     */
    private String getDayEndTime(boolean user) {
        String query = "";
        if (user) {
            query = "Select max(endtime) as endtime,startdate,max(enddate) as enddate from sessions JOIN myagenda ON sessions.id=myagenda.sessionid where " +
                    "startdate LIKE '" + filterId + "%'  AND sessions.eventid= '" + eventId + "' AND meeting=='0' AND endtime=='00h00'";
            String query2 = "Select max(endtime) as endtime,startdate,max(enddate) as enddate from meetings where " +
                    "startdate LIKE '" + filterId + "%'  AND eventid= '" + eventId + "'";
            query2 += "AND endtime=='00h00'";
            if (AgendaSettings.isMyAgendaAvailable()) {
                query = "Select max(endtime) as endtime,startdate,max(enddate) as enddate from(" + query + " Union " + query2 + " )";
            }
        } else {
            query = "Select max(endtime) as endtime,startdate,max(enddate) as enddate from sessions where " +
                    "startdate LIKE '" + filterId + "%'  AND eventid= '" + eventId + "' AND meeting=='0' AND endtime=='00h00'";
        }
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query, null);
        String endTime = "";
        String startDate = "";
        String endDate = "";
        boolean found = false;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                do {
                    ContentRecord session = new ContentRecord(cursor);
                    endTime = session.getText("endtime");
                    startDate = session.getText("startdate");
                    endDate = session.getText("enddate");
                    found = true;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // An aggregate query returns a row even when nothing matches, so found is true whenever
        // the cursor has a row; the blank startdate check is what tells whether a session ending
        // at 00h00 exists.
        if (found && !StringUtils.isBlank(startDate)) {
            // a session ends at midnight, so the day runs until 24h00
            endTime = "24h00";
        } else {
            // replaceAll removes every copy of the condition, including both halves of the UNION
            // form; max over zero-padded HHhMM text orders like time, so 17h30 and 18h00 give
            // 18h00.
            query = query.replaceAll("AND endtime=='00h00'", "");
            cursor = DatabaseHelper.getDatabase().rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    do {
                        ContentRecord session = new ContentRecord(cursor);
                        endTime = session.getText("endtime");
                        startDate = session.getText("startdate");
                        endDate = session.getText("enddate");
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        // A null end time goes straight back to buildTimeLine, which then leaves endHour at 0 and
        // draws no ruler.
        if (endTime == null) return endTime;
        String startDatetemp = startDate;
        String endDatetemp = endDate;

        if (!(StringUtils.isBlank(startDatetemp)))
            startDatetemp = formatDate(startDate);
        if (!(StringUtils.isBlank(endDatetemp)))
            endDatetemp = formatDate(endDate);

        // When the chosen row starts and ends on different days the session runs past midnight, so
        // the day is extended to 24h00; two blank dates compare equal and keep the end time found.
        if (!startDatetemp.equalsIgnoreCase(endDatetemp))
            endTime = "24h00";
        return endTime;
    }

    /**
     * Returns the hour of the earliest start on the filterId day and, as a side effect, sets
     * dayStartText to that hour plus .00, so 08h30 gives 8 and 08.00. With no sessions it returns
     * 0 and leaves dayStartText unchanged. The user flag selects the same session and meeting
     * sources as getDayEndTime.
     */
    private int getDayStartHour(boolean user) {
        String query;
        if (user) {
            query = "Select min(starttime) as starttime from sessions JOIN myagenda ON sessions.id = myagenda.sessionid where " +
                    "startdate LIKE '" + filterId + "%'  AND sessions.eventid= '" + eventId + "'  AND meeting=='0'";
            String query2 = "Select min(starttime) as starttime from meetings where " +
                    "startdate LIKE '" + filterId + "%'  AND eventid= '" + eventId + "'";
            if (AgendaSettings.isMyAgendaAvailable())
                query = "Select min(starttime) as starttime from(" + query + " Union " + query2 + " )";
        } else {
            query = "Select min(starttime) as starttime from sessions where " +
                    "startdate LIKE '" + filterId + "%'  AND eventid= '" + eventId + "'  AND meeting=='0'";
        }
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query, null);
        String startTime = "";
        if (cursor != null) {
            if (cursor.moveToNext()) {
                do {
                    ContentRecord session = new ContentRecord(cursor);
                    startTime = session.getText("starttime");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        int StartHour = 0;
        if (!(StringUtils.isBlank(startTime))) {
            String start[] = startTime.split("h");
            dayStartText = start[0] + ".00";
            StartHour = Integer.parseInt(start[0]);
        }

        return StartHour;
    }

    /**
     * Opens the login screen through the activity, so the activity's result handler gets request
     * code 0; homebutton and restart travel as extras.
     */
    void openLogin() {
        Intent intent = Login.createLoginIntent(getActivity());
        intent.putExtra("homebutton", true);
        intent.putExtra("restart", true);
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Current clock time as HH.mm in the event's time zone, read from its events row; a blank zone
     * keeps the device zone. Locale.ENGLISH keeps Latin digits so the dot-split parsing elsewhere
     * works, and 14:05 gives 14.05.
     */
    private String getEventTimeString() {
        String zone = DatabaseHelper.queryFirstWhere("events", "id", EventSession.getInstance().getEventId()).getText("timezone");
        SimpleDateFormat sdf = new SimpleDateFormat("HH.mm", Locale.ENGLISH);
        if (!StringUtils.isBlank(zone)) {
            sdf.setTimeZone(TimeZone.getTimeZone(zone));
        }
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Stores the time line scroll offsets as text and reports them to the host through
     * onSessionChanged.
     */
    void saveScrollPosition() {
        if (timeLineScroll != null) {
            scrollXPosition = "" + timeLineScroll.getScrollX();
            scrollYPosition = "" + timeLineScroll.getScrollY();
            listener.onSessionChanged(scrollXPosition, scrollYPosition);
        }
    }

    void hideNowMarker() {
        nowOval.setVisibility(View.GONE);
        nowLabel.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and clears the not-touchable window flag set by showProgress, so input
     * works again even when progressBar is null.
     */
    void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Clears and redraws the hour ruler for the filterId day, from the hour of the earliest start
     * to the latest end. Each hour adds a tall tick, a label one quarter hour wide, then quarter,
     * half and quarter ticks each followed by a quarter hour of space: 60 minutes of width plus
     * four separators, the cell size placeNowMarker assumes. The list container is hidden because
     * this mode replaces it.
     */
    private void buildTimeLine() {

        emptyContainer.setVisibility(View.GONE);
        timeLineScroll.setVisibility(View.VISIBLE);
        agendaListContainer.setVisibility(View.GONE);
        pendingMeetingBar.setVisibility(View.GONE);
        currentTimeLine.setVisibility(View.GONE);

        // These calls also set dayStartText, and dayEndText is set further down; onLoadFinished
        // reads both right after this method returns.
        int startHour = getDayStartHour(isLoggedInFlag);
        String endTime = getDayEndTime(isLoggedInFlag);
        currentTimeText = getEventTimeString();

        timeLineColumn = rootView2.findViewById(R.id.ll_time);
        // Keeps the navbar color's RGB digits and replaces its alpha byte with a fixed translucent
        // prefix.
        timeLineColumn.setBackgroundColor(Color.parseColor("#4D" + Integer.toHexString(navbarColor).substring(2)));

        nowTextWithLine = rootView2.findViewById(R.id.text_view_now_with_line);
        nowTextWithLine.setText(Localization.ThemeColors.getString("sessions_label_now").toUpperCase());

        currentTimeLine.findViewById(R.id.view_now_line).setBackgroundColor(textColor);
        nowTextWithLine.setTextColor(textColor);
        GradientDrawable shape = (GradientDrawable) currentTimeLine.findViewById(R.id.view_now_point).getBackground();
        shape.setColor(textColor);
        shape.setStroke(0, 0);

        // buildTimeLine runs on every time line load, so all three containers are emptied before
        // ticks and rows are added again.
        if (null != timeLineColumn) {
            timeLineColumn.removeAllViews();
            timeLineColumn.setPadding(0, 0, 0, 0);
        }
        if (null != timeLineTimes)
            timeLineTimes.removeAllViews();
        if (null != locationTimeLine)
            locationTimeLine.removeAllViews();

        timeLineColumn.setPadding(FavoritesFragment.dpToPx(8), 0, 0, 0);
        int sth = Math.round(startHour);

        LinearLayout.LayoutParams linlay2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linlay2.gravity = Gravity.BOTTOM;
        linlay2.width = separatorPx;
        linlay2.setMargins(0, 0, minutePx * 15, 0);

        LinearLayout.LayoutParams linlay1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linlay1.gravity = Gravity.BOTTOM;
        linlay1.width = separatorPx;

        // Tick layouts: linlay3 is the tall hour tick with no margin, linlayhalf and linlayqur are
        // the half and quarter ticks, each followed by 15 minutes of space.
        LinearLayout.LayoutParams linlay3 = new LinearLayout.LayoutParams(separatorPx, FavoritesFragment.dpToPx(28));
        linlay3.gravity = Gravity.BOTTOM;

        LinearLayout.LayoutParams linlayhalf = new LinearLayout.LayoutParams(separatorPx, FavoritesFragment.dpToPx(14));
        linlayhalf.gravity = Gravity.BOTTOM;
        linlayhalf.setMargins(0, 0, minutePx * 15, 0);

        LinearLayout.LayoutParams linlayqur = new LinearLayout.LayoutParams(separatorPx, FavoritesFragment.dpToPx(7));
        linlayqur.gravity = Gravity.BOTTOM;
        linlayqur.setMargins(0, 0, minutePx * 15, 0);

        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.CENTER_VERTICAL;

        int endHour = 0;
        int endMi = 0;

        // An end time with minutes adds a partial hour: 17h30 gives endHour 18 and endMi 30, while
        // 18h00 gives endHour 18 and endMi 0; dayEndText keeps the text form, 17.30 or 18.00.
        if (!(StringUtils.isBlank(endTime))) {
            String end[] = endTime.split("h");
            if (!end[1].equalsIgnoreCase("00")) {
                endHour = Integer.parseInt(end[0]) + 1;
                endMi = Integer.parseInt(end[1]);
                dayEndText = end[0] + "." + end[1];
            } else {
                endHour = Integer.parseInt(end[0]);
                endMi = 0;
                dayEndText = end[0] + "." + end[1];
            }
        }
        if (endHour > 0) {
            for (int i = sth; i < endHour; i++) {
                View tmpV = new View(getActivity());
                tmpV.setBackgroundColor(navbarColor);
                tmpV.setLayoutParams(linlay3);
                timeLineColumn.addView(tmpV);

                TextView tmp = new TextView(getActivity());
                tmp.setWidth(minutePx * 15);
                String ti = DateFormatter.reformatDate(getActivity(), i + ":00", "HH:mm");
                tmp.setText(ti);
                tmp.setTextColor(navbarColor);
                tmp.setPadding(FavoritesFragment.dpToPx(4), 0, 0, 0);
                tmp.setLayoutParams(tlp);
                tmp.setTextSize(12);
                timeLineColumn.addView(tmp);
                // In the last, partial hour a tick is drawn only if the end minute reaches it: for
                // 17h30 the 15 and 30 ticks appear but the 45 tick does not; with endMi 0, or in
                // any earlier hour, all three are drawn.
                if (endMi == 0 || (i + 1) < endHour || (i + 1 == endHour && 15 <= endMi)) {
                    //quarter line
                    View tmpV2 = new View(getActivity());
                    tmpV2.setBackgroundColor(navbarColor);
                    tmpV2.setLayoutParams(linlayqur);
                    timeLineColumn.addView(tmpV2);
                }

                if (endMi == 0 || (i + 1) < endHour || (i + 1 == endHour && 30 <= endMi)) {
                    //Half Line
                    View tmpV2 = new View(getActivity());
                    tmpV2.setBackgroundColor(navbarColor);
                    tmpV2.setLayoutParams(linlayhalf);
                    timeLineColumn.addView(tmpV2);
                }

                if (endMi == 0 || (i + 1) < endHour || (i + 1 == endHour && 45 <= endMi)) {
                    //quarter line
                    View tmpV2 = new View(getActivity());
                    tmpV2.setBackgroundColor(navbarColor);
                    tmpV2.setLayoutParams(linlayqur);
                    timeLineColumn.addView(tmpV2);
                }
            }
        }
    }

    // to detect user is on date currently in range of session date
    private boolean isNowInSession() {
        // Returns true when a session in the user's scope runs right now: its start date must
        // equal today's date and the time from getEventTimeString, in minutes, must lie strictly
        // between its start and end minutes. Logged-in users are checked against their own agenda,
        // plus confirmed meetings when isMyAgendaAvailable() holds; others against all non-meeting
        // sessions with real dates. For 09h00 to 10h30 at 09.45, 540 < 585 < 630 gives true.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        String dateNow = sdf.format(new Date());
        dateNow = formatDate(dateNow);
        String query;
        if (isLoggedInFlag) {
            if (AgendaSettings.isMyAgendaAvailable()) {
                query = "Select distinct date(startdate) as startdate,starttime,endtime,enddate from sessions JOIN myagenda ON sessions.id=myagenda.sessionid  where  myagenda.registrantid='"
                        + FavoritesFragment.getRegistrantId() + "' AND sessions.meeting='0' AND sessions.eventid= '" + eventId
                        + "' AND sessions.startdate NOT like '0000-00-00%' AND sessions.enddate NOT like '0000-00-00%'   UNION Select distinct date(startdate) as startdate,starttime,endtime,enddate from meetings  JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE '%onfirmed' AND persprog.attendeeid =='"
                        + UserUtils.getAttendeeId(getActivity())
                        + "' ORDER BY startdate,starttime \n";
            } else {
                query = "Select distinct date(startdate) as startdate,starttime,endtime,enddate from sessions JOIN myagenda ON sessions.id=myagenda.sessionid  where  myagenda.registrantid='"
                        + FavoritesFragment.getRegistrantId() + "' AND sessions.meeting='0' AND sessions.eventid= '" + eventId
                        + "' AND sessions.startdate  NOT like '0000-00-00%' AND sessions.enddate  NOT like '0000-00-00%'  ";
            }

        } else {
            query = "Select distinct date(startdate) as startdate,starttime,endtime,enddate from sessions where meeting='0' AND eventid= '"
                    + eventId
                    + "' AND sessions.startdate  NOT like '0000-00-00%' AND sessions.enddate  NOT like '0000-00-00%'  ORDER BY startdate,starttime ";
        }
        boolean result = false;
        if (StringUtils.isBlank(query)) {
            return false;
        }
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query, null);

        if (cursor != null) {
            // getEventTimeString gives HH.mm, so splitting on the dot yields the hour and the
            // minute.
            String timeNow[] = getEventTimeString().split("\\.");
            if (cursor.moveToNext()) {
                do {
                    ContentRecord session = new ContentRecord(cursor);
                    String startDate = session.getText("startdate");
                    String startTime = session.getText("starttime");
                    String endtime = session.getText("endtime");
                    String endDate = session.getText("enddate");

                    new SimpleDateFormat("yyy-M-dd");

                    if (!(StringUtils.isBlank(startDate)))
                        startDate = formatDate(startDate);
                    if (!(StringUtils.isBlank(endDate)))
                        endDate = formatDate(endDate);

                    if (dateNow.equals(startDate)) {

                        String now_time[] = startTime.split("h");
                        String[] endTimeSp = endtime.split("h");

                        // Minutes since midnight; substring(0, 2) keeps only the first two
                        // characters of the minute part.
                        int todayMins = (Integer.parseInt(timeNow[0]) * 60) + Integer.parseInt(timeNow[1].substring(0, 2));
                        // A session whose start and end days differ is treated as running until
                        // 24h00, so te becomes 1440.
                        if (!startDate.equalsIgnoreCase(endDate)) {
                            endTimeSp[0] = "24";
                            endTimeSp[1] = "00";
                        }

                        int ts = (Integer.parseInt(now_time[0]) * 60) + Integer.parseInt(now_time[1].substring(0, 2));
                        int te = (Integer.parseInt(endTimeSp[0]) * 60) + Integer.parseInt(endTimeSp[1].substring(0, 2));

                        if (todayMins > ts && todayMins < te) {
                            result = true;
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    final boolean isConnected() {
        return UserUtils.isConnected(getContext());
    }

    /**
     * Rebuilds sessionsQuery and meetingsQuery from filterViewType, filterId and filterName, and
     * must run before loadData. It first calls syncAgenda, which may start a server sync in the
     * background. In search mode it prepares only allSessionsQuery and allMeetingsQuery and
     * returns.
     */
    private void buildQuery() {
        emptyContainer.setVisibility(View.GONE);
        syncAgenda();
        if (isSearch) {
            String recentIds = FavoritesFragment.getRecentAgenda();
            // Turns the stored recent id list into a quoted SQL list: a,b,c becomes 'a','b','c'
            // and a single id x becomes 'x'.
            String tempId = recentIds.contains(",") ? "'" + recentIds.replaceAll(",", "','") + "'" : "'" + recentIds + "'";
            allSessionsQuery = FavoritesFragment.getSessionsQuery() + " AND sessions.id IN (" + tempId + ") ORDER BY  sessions.name COLLATE NOCASE";
            // Dropping the parent-id condition lets child sessions appear among the recent ones.
            allSessionsQuery = allSessionsQuery.replace("AND (sessions.parentid = 0 OR sessions.parentid IS NULL)", "");
            // allMeetingsQuery stays a template with the placeholder word for loadData to fill;
            // meetings join the search only when the display type is both and
            // isMyAgendaAvailable() holds.
            if (AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("both"))
                if (AgendaSettings.isMyAgendaAvailable()) {
                    allMeetingsQuery = FavoritesFragment.getSearchSessionsQuery() + FavoritesFragment.sessionSearchFilter + " UNION " + FavoritesFragment.getMeetingQuery() + FavoritesFragment.meetingSearchFilter;
                } else allMeetingsQuery = FavoritesFragment.getSearchSessionsQuery() + FavoritesFragment.sessionSearchFilter;

            else allMeetingsQuery = FavoritesFragment.getSearchSessionsQuery() + FavoritesFragment.sessionSearchFilter;
            return;
        }
        switch (filterViewType) {
            case Day:
                // Chat, check-in and speaker sources also list child sessions, since the parent-id
                // condition is removed; a pending searchText runs the search instead of building a
                // plain query.
                if (FavoritesFragment.chatType.equalsIgnoreCase(sourceType) || FavoritesFragment.checkinType.equalsIgnoreCase(sourceType) || FavoritesFragment.speakerType.equalsIgnoreCase(sourceType)) {
                    if (searchText != null) {
                        searchSessions(searchText);
                    } else {
                        String session = FavoritesFragment.getSessionsQuery().replace("AND (sessions.parentid = 0 OR sessions.parentid IS NULL)", "");
                        if (speakerId != null) {
                            // Wrapping the stored list in commas matches whole ids only: for
                            // speakerids 3,14 the text ,3,14, contains ,14, for id 14, while id 1
                            // looks for ,1, and finds nothing.
                            sessionsQuery = session + "  AND (',' || speakerids || ',') LIKE '%," + speakerId + ",%'" + " " +
                                    "ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                        } else {
                            sessionsQuery = session + " " +
                                    "ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                        }
                    }
                } else {
                    sessionsQuery = FavoritesFragment.getSessionsQuery() + " " +
                            "ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                }
                // The logged-in Day list adds meetings only when isMyAgendaAvailable() holds; the
                // ORDER BY names stdate, so the SELECT lists from FavoritesFragment must supply a
                // column of that name.
                if (AgendaSettings.isMyAgendaAvailable()) {
                    meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery() + " UNION " + FavoritesFragment.getMeetingQuery()
                            + "ORDER BY  stdate asc, starttime, endtime, name COLLATE NOCASE";
                } else {
                    meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery() + " ORDER BY  stdate asc, starttime, endtime, name COLLATE NOCASE";
                }
                break;
            case Alpha:
                // GROUP BY sessions.id keeps one row per session even when the base query yields
                // several rows for it.
                sessionsQuery = FavoritesFragment.getSessionsQuery()
                        + " GROUP BY sessions.id ORDER BY sessions.name COLLATE NOCASE";
                if (AgendaSettings.isMyAgendaAvailable()) {
                    meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery() + " GROUP BY sessions.id UNION " + FavoritesFragment.getMeetingQuery()
                            + " ORDER BY name COLLATE NOCASE";
                } else {
                    meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery() + " ORDER BY name COLLATE NOCASE";
                }
                break;
            case Location:
                if (filterId != null) {
                    // A filterId equal to the localized not-defined label plus id stands for
                    // sessions with an empty or 0 location id; meetings then match only when both
                    // their location text and location id are empty.
                    if (filterId.equalsIgnoreCase(Localization.ThemeColors.getString("session_label_location_not_defined") + "id")) {
                        sessionsQuery = FavoritesFragment.getSessionsQuery()
                                + " AND  (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') "
                                + "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";

                        if (AgendaSettings.isMyAgendaAvailable()) {
                            meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery() + " AND (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') UNION "
                                    + FavoritesFragment.getMeetingQuery()
                                    + "\nAND NULLIF(meetings.location, '')  IS NULL AND NULLIF(meetings.locationid, '')  IS NULL"
                                    + " ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                        } else {
                            meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery() + " AND (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                        }

                    } else {
                        // Single and double quotes in the location id and name are replaced in
                        // place by the HTML numeric entities &#39; and &#34; before they go into
                        // quoted SQL literals, so later calls see the replaced text.
                        if (!StringUtils.isBlank(filterId) && !StringUtils.isBlank(filterName)) {
                            try {
                                filterName = filterName.replaceAll("'", "&#39;");
                                filterId = filterId.replaceAll("'", "&#39;");

                                filterName = filterName.replaceAll("\"", "&#34;");
                                filterId = filterId.replaceAll("\"", "&#34;");
                            } catch (Exception e) {
                            }
                        }
                        sessionsQuery = FavoritesFragment.getSessionsQuery()
                                + " AND (locationid ='" + filterId + "' )"
                                + "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";

                        if (AgendaSettings.isMyAgendaAvailable()) {
                            // When id and name are the same text, the meetings query matches
                            // either the location id or the free-text location without regard to
                            // case; otherwise only personal agenda sessions at that location id
                            // are listed.
                            if (filterId.equalsIgnoreCase(filterName)) {
                                meetingsQuery = FavoritesFragment.getMeetingQuery()
                                        + "\nAND (locationid ='" + filterId + "' OR location =='" + filterName + "'COLLATE NOCASE)" +
                                        " ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";

                            } else {
                                meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery() + " " +
                                        "AND (locationid ='" + filterId + "') ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                            }
                        } else {
                            meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery()
                                    + " AND (locationid ='" + filterId + "') ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                        }
                    }
                } else {
                    sessionsQuery = FavoritesFragment.getSessionsQuery()
                            + " AND  (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') "
                            + "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                    if (AgendaSettings.isMyAgendaAvailable()) {
                        meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery() + " AND (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') UNION "
                                + FavoritesFragment.getMeetingQuery()
                                + "\nAND NULLIF(meetings.location, '')  IS NULL AND NULLIF(meetings.locationid, '')  IS NULL"
                                + " ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                    } else {
                        meetingsQuery = FavoritesFragment
                                .getMyAgendaSessionsQuery()
                                + " AND (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                    }

                }
                break;
            case Topic:
                // filterId goes unquoted inside IN (...), so it must already be a comma-separated
                // list of SQL values.
                sessionsQuery = FavoritesFragment.getSessionsQuery()
                        + " AND sessions.sessiongroupid IN (" + filterId + ") "
                        + "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.name COLLATE NOCASE";

                // When the filter name contains the not-defined group label, meetings are added to
                // the logged-in list, provided isMyAgendaAvailable() holds.
                if (filterName.contains(Localization.ThemeColors.getString("session_label_sessiongroup_not_defined"))) {
                    if (AgendaSettings.isMyAgendaAvailable()) {
                        meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery()
                                + " AND sessions.sessiongroupid IN (" + filterId + ") UNION "
                                + FavoritesFragment.getMeetingQuery() + " " +
                                "\nORDER BY  stdate , starttime, name COLLATE NOCASE";
                    } else {
                        meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery()
                                + " AND sessions.sessiongroupid IN (" + filterId + ") ORDER BY  stdate , starttime, name COLLATE NOCASE";
                    }
                } else {
                    meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery()
                            + " AND sessions.sessiongroupid IN (" + filterId + ") "
                            + "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                }
                break;
            case Track:
                // Only the null-track case unions in meetings; a chosen track lists the personal
                // agenda sessions of that track alone.
                if (filterId != null) {
                    sessionsQuery = FavoritesFragment.getSessionsQuery()
                            + " AND sessiontracks.trackid='" + filterId + "'"
                            + "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";

                    meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery()
                            + " AND sessiontracks.trackid='" + filterId + "'"
                            + "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                } else {
                    sessionsQuery = FavoritesFragment.getSessionsQuery()
                            + " AND sessiontracks.sessionid is NULL "
                            + "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                    if (AgendaSettings.isMyAgendaAvailable()) {
                        meetingsQuery = FavoritesFragment
                                .getMyAgendaSessionsQuery()
                                + " AND sessiontracks.sessionid is NULL "
                                + " UNION "
                                + FavoritesFragment.getMeetingQuery()
                                + "\nORDER BY  stdate , starttime, endtime, name COLLATE NOCASE";
                    } else {
                        meetingsQuery = FavoritesFragment
                                .getMyAgendaSessionsQuery()
                                + " AND sessiontracks.sessionid is NULL"
                                + " ORDER BY  stdate , starttime, endtime, name COLLATE NOCASE";
                    }

                }
                break;
            case TimeLine:
                // filterName carries the group ids for the time line; the not-defined label is
                // stripped from the field itself, so later calls see it without the label, and it
                // marks that meetings on the same day are added. With filterName null both queries
                // keep their previous values.
                if (filterName != null) {
                    boolean notDefined = false;
                    /** Get not defined time line **/
                    if (filterName.contains(Localization.ThemeColors.getString("session_label_sessiongroup_not_defined"))) {
                        notDefined = true;
                        filterName = filterName.replace(Localization.ThemeColors.getString("session_label_sessiongroup_not_defined"), "");
                    }
                    sessionsQuery = FavoritesFragment.getSessionsQuery()
                            + " AND sessions.startdate LIKE '" + filterId + "%' "
                            + " AND sessions.sessiongroupid"
                            + " IN (" + filterName + ") "
                            + "ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                    if (notDefined) {
                        if (AgendaSettings.isMyAgendaAvailable()) {
                            meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery()
                                    + "  AND sessions.startdate LIKE '" + filterId + "%'"
                                    + " AND sessions.sessiongroupid IN (" + filterName + ") "
                                    + " UNION "
                                    + FavoritesFragment.getMeetingQuery() + " "
                                    + "AND meetings.startdate LIKE '" + filterId + "%'"
                                    + "\n  " +
                                    "ORDER BY  stdate , starttime, endtime, name  COLLATE NOCASE";
                        } else {
                            meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery()
                                    + "  AND sessions.startdate LIKE '" + filterId + "%'"
                                    + " AND sessions.sessiongroupid IN (" + filterName + ") "
                                    + "ORDER BY  stdate , starttime, endtime, name  COLLATE NOCASE";
                        }
                    } else {
                        meetingsQuery = FavoritesFragment.getMyAgendaSessionsQuery()
                                + " AND sessions.startdate LIKE '" + filterId + "%' "
                                + " AND sessions.sessiongroupid"
                                + " IN (" + filterName + ") "
                                + "ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                    }
                }
                break;
            // Only meetingsQuery is set; loadData shows logged-out users the empty state for this
            // view.
            case MEETINGS:
                meetingsQuery = FavoritesFragment.getMeetingQuery()
                        + "ORDER BY  stdate , starttime, endtime, name COLLATE NOCASE";
                break;
            default:
                break;
        }
        if (filterViewType != FILTER_VIEW_TYPE.Alpha) {
            fastScroller.setVisibility(View.GONE);
        } else {
            fastScroller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the loader for the current queries
     */
    private void loadData() {
        // Search mode: non-blank text replaces the placeholder word after its single quotes are
        // doubled, so O'Brien becomes O''Brien inside the SQL literal, and runs under id 100031;
        // blank text lists the recent sessions under 100030, which groupByType labels as popular.
        if (isSearch) {
            if (searchText != null)
                searchText = searchText.trim();
            if (!StringUtils.isBlank(searchText)) {
                allMeetingsQuery = allMeetingsQuery.replaceAll("word", searchText.replaceAll("'", "''"));
                requestAgenda(allMeetingsQuery, 100031);
            } else {
                requestAgenda(allSessionsQuery, 100030);
            }
            return;
        }
        // Outside chat and check-in sources the time line is queried here only when offline;
        // online, the query is started from onLoadFinished once the server refresh under 100024 or
        // 100025 has finished, and the spinner stays up until then.
        if (!FavoritesFragment.chatType.equalsIgnoreCase(sourceType) && !FavoritesFragment.checkinType.equalsIgnoreCase(sourceType)) {
            if (filterViewType == FILTER_VIEW_TYPE.TimeLine) {
                showProgress();
                emptyContainer.setVisibility(View.GONE);
                timeLineScroll.setVisibility(View.VISIBLE);
                agendaListContainer.setVisibility(View.GONE);
                pendingMeetingBar.setVisibility(View.GONE);
                currentTimeLine.setVisibility(View.GONE);
                if (!NetworkUtils.isOnline(getActivity())) {
                    buildTimeLine();
                    if (!isLoggedInFlag) {
                        requestAgenda(sessionsQuery, 100028);
                    } else {
                        requestAgenda(meetingsQuery, 100029);
                    }
                }
                return;
            }
            timeLineScroll.setVisibility(View.GONE);
            agendaListContainer.setVisibility(View.VISIBLE);
            nowOval.setVisibility(View.GONE);
            nowLabel.setVisibility(View.GONE);
            // Logged-out users have no meetings, so the MEETINGS view goes to the empty state
            // without a query.
            if (!isLoggedInFlag) {
                if (filterViewType == FILTER_VIEW_TYPE.MEETINGS) {
                    showEmptyState();
                } else {
                    requestAgenda(sessionsQuery, 100019);
                }
            } else {
                requestAgenda(meetingsQuery, 100026);
                // The pending requests bar is refreshed only when isMyAgendaAvailable() holds and
                // the agenda is not stored locally.
                if (AgendaSettings.isMyAgendaAvailable() && !AgendaSettings.getCurrent().isStoredLocally())
                    updatePendingMeetings();
            }
            return;
        }
        // Chat and check-in sources reload only through a search, and only when a search text is
        // set.
        if (!StringUtils.isBlank(searchText)) {
            searchSessions(searchText);
        }
    }

    /**
     * Shows the empty panel and hides the list, time line, Now button and fast scroller, after
     * telling the host through onVisibilityChanged(true). The two branches differ only in the
     * create-meeting controls, which logged-in users keep when isMyAgendaAvailable() holds.
     */
    private void showEmptyState() {
        if (listener != null)
            listener.onVisibilityChanged(true);
        if (isLoggedInFlag) {
            if (AgendaSettings.isMyAgendaAvailable()) {
                meetingOval.setVisibility(View.VISIBLE);
                addMeetingsImage.setVisibility(View.VISIBLE);
            } else {
                meetingOval.setVisibility(View.GONE);
                addMeetingsImage.setVisibility(View.GONE);
            }
            emptyContainer.setVisibility(View.VISIBLE);
            nowOval.setVisibility(View.GONE);
            nowLabel.setVisibility(View.GONE);
            timeLineScroll.setVisibility(View.GONE);
            agendaListContainer.setVisibility(View.GONE);
            fastScroller.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            timeLineScroll.setVisibility(View.GONE);
            meetingOval.setVisibility(View.GONE);
            addMeetingsImage.setVisibility(View.GONE);
            nowOval.setVisibility(View.GONE);
            nowLabel.setVisibility(View.GONE);
            agendaListContainer.setVisibility(View.GONE);
            fastScroller.setVisibility(View.GONE);
        }
    }

    /**
     * On return to the screen the first matching case runs: search mode rebuilds and reloads, a
     * server-backed personal agenda refreshes the pending meeting count, or chat and check-in
     * sources rerun their search.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSearch) {
            buildQuery();
            loadData();
        } else if (isLoggedInFlag && AgendaSettings.isMyAgendaAvailable() && !AgendaSettings.getCurrent().isStoredLocally()) {
            updatePendingMeetings();
        } else if ((FavoritesFragment.chatType.equalsIgnoreCase(sourceType) || FavoritesFragment.checkinType.equalsIgnoreCase(sourceType))
                && !StringUtils.isBlank(searchText)) {
            searchSessions(searchText);
        }
    }

    /**
     * @return Boolean
     */
    public boolean isLoggedIn() {
        return isLoggedInFlag;
    }

    /**
     * Runs only when online, not stored locally, logged in and when some session requires
     * registration. It uses loader id 100032, for which onLoadFinished has no case, so its result
     * reaches the default branch.
     */
    public void syncAgenda() {
        if (NetworkUtils.isOnline(getActivity()) && !AgendaSettings.getCurrent().isStoredLocally() && FavoritesFragment.hasRegistrationRequiredSessions()
                && AgendaSettings.getCurrent().isUserLoggedIn()) {
            List<ParcelableNameValuePair> pairs
                    = new ArrayList<>();
            pairs.add(new ParcelableNameValuePair("eventid", eventId));
            pairs.add(new ParcelableNameValuePair(
                    "appid", AppConfig.appId));
            AgendaRequestObject agendaRequestObject = new AgendaRequestObject(pairs, false);
            AsyncInputOperations asyncInputOperations = new AsyncInputOperations(100032, agendaRequestObject);
            Bundle args = new Bundle();
            args.putParcelable("agendaRequestObject",
                    asyncInputOperations);
            // An existing loader is restarted so the new arguments take effect, since initLoader
            // would keep the old ones; forceLoad then starts the work at once. Every request in
            // this class uses the same pattern.
            Loader<Object> loader =
                    getActivity().getSupportLoaderManager().getLoader(100032);
            if (null != loader) {
                getActivity().getSupportLoaderManager().restartLoader(100032, args, this).forceLoad();
            } else {
                getActivity().getSupportLoaderManager().initLoader(100032, args, this).forceLoad();
            }
        }
    }

    /**
     * Runs a search only for chat and check-in sources: the text is stored in searchText, trimmed,
     * its single quotes doubled and put in place of the placeholder word in the search template
     * under id 100031. Blank text reloads sessionsQuery under the same id.
     */
    public void searchSessions(String search) {
        if (FavoritesFragment.chatType.equalsIgnoreCase(sourceType) || FavoritesFragment.checkinType.equalsIgnoreCase(sourceType)) {
            emptyContainer.setVisibility(View.GONE);
            agendaListContainer.setVisibility(View.VISIBLE);
            searchText = search;
            if (search != null) {
                search = search.trim();
            }
            if (!StringUtils.isBlank(search)) {
                allMeetingsQuery = FavoritesFragment.getSearchSessionsQuery() + FavoritesFragment.sessionSearchFilter;
                if (search.contains("'")) {
                    search = search.replaceAll("'", "''");
                }
                allMeetingsQuery = allMeetingsQuery.replace("word", search);
                if (!StringUtils.isBlank(search.trim()))
                    requestAgenda(allMeetingsQuery, 100031);
            } else {
                requestAgenda(sessionsQuery, 100031);
            }
        }
    }

    /**
     * Marks the result as a search result with AGENDA_KEY_SEARCH and passes 1 and the intent to
     * forwardActivityResult.
     */
    public void returnSearchResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("AGENDA_KEY_SEARCH", true);
        forwardActivityResult(1, returnIntent);
    }

    /**
     * Builds the loader for any request id: the AsyncInputOperations stored under
     * agendaRequestObject says what to run, and it is passed to AsyncOperationLoader with a new
     * FavoritesFragment tied to the activity. A null bundle gives null operations.
     */
    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        AsyncInputOperations operations = null;
        if (null != bundle) {
            operations = bundle.getParcelable("agendaRequestObject");
        }
        return new AsyncOperationLoader<>(getActivity(), new FavoritesFragment(getActivity()), operations);
    }

    /**
     * Converts a stored date to MMM-d-yyyy text used for comparing days; trailing time text is
     * ignored, and text not starting with a yyyy-MM-dd date yields an empty string instead of an
     * exception.
     */
    public String formatDate(String date) {
        try {
            Date datenow = dateFormat.parse(date);
            date = displayDateFormat.format(datenow);
        } catch (ParseException e) {
            date = "";
        }
        return date;
    }

    /**
     * Shows the spinner and blocks touches on the whole window until hideProgress; before
     * initViews has run progressBar is null and touches are just re-enabled.
     */
    final void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Starts a server request carrying only the event id under requestId; offline nothing is
     * started, so no result reaches onLoadFinished.
     */
    private void loadAgendaRequest(boolean flag, int requestId) {
        if (NetworkUtils.isOnline(getActivity())) {
            List<ParcelableNameValuePair> pairs = new ArrayList<>();
            pairs.add(new ParcelableNameValuePair("eventid", eventId));
            AgendaRequestObject agendaRequestObject = new AgendaRequestObject(pairs, false);
            AsyncInputOperations asyncInputOperations = new AsyncInputOperations(requestId, agendaRequestObject);
            Bundle args = new Bundle();
            args.putParcelable("agendaRequestObject", asyncInputOperations);
            Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(requestId);
            if (null != loader) {
                getActivity().getSupportLoaderManager().restartLoader(requestId, args, this).forceLoad();
                return;
            }
            getActivity().getSupportLoaderManager().initLoader(requestId, args, this).forceLoad();
        }
    }

    /**
     * Starts a server refresh under requestId; the spinner is shown before the online check, and
     * offline no request is made. For ids 100024 and 100025 onLoadFinished expects a Boolean
     * result and then runs the local query.
     */
    final void loadAgenda(boolean withProgress, int requestId) {
        if (withProgress) {
            showProgress();
        }
        if (NetworkUtils.isOnline(getActivity())) {
            List<ParcelableNameValuePair> pairs = new ArrayList<>();
            pairs.add(new ParcelableNameValuePair("eventid", eventId));
            AgendaRequestObject agendaRequestObject = new AgendaRequestObject(pairs, false);
            AsyncInputOperations asyncInputOperations = new AsyncInputOperations(requestId, agendaRequestObject);
            Bundle args = new Bundle();
            args.putParcelable("agendaRequestObject", asyncInputOperations);
            Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(requestId);
            if (null != loader) {
                getActivity().getSupportLoaderManager().restartLoader(requestId, args, this).forceLoad();
                return;
            }
            getActivity().getSupportLoaderManager().initLoader(requestId, args, this).forceLoad();
        }
    }

    /**
     * Runs an SQL string through a loader under requestId, the query travelling inside
     * AgendaRequestObject. Any exception while starting, for example when no activity is attached,
     * is caught and dropped, so nothing loads and no callback follows.
     */
    final void requestAgenda(String query, int requestId) {
        try {
            AgendaRequestObject agendaRequestObject = new AgendaRequestObject(query);
            AsyncInputOperations asyncInputOperations = new AsyncInputOperations(requestId, agendaRequestObject);
            Bundle args = new Bundle();
            args.putParcelable("agendaRequestObject", asyncInputOperations);
            Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(requestId);
            if (null != loader) {
                getActivity().getSupportLoaderManager().restartLoader(requestId, args, this).forceLoad();
                return;
            }
            getActivity().getSupportLoaderManager().initLoader(requestId, args, this).forceLoad();
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the end of an add or remove action to the host's onShowFilter when a host is set.
     */
    @Override
    public void onDismissed() {
        if (listener != null)
            listener.onShowFilter();
    }

    /**
     * Adds a session to the personal agenda kept on this device: the myagenda row is keyed by
     * session id, takes the device's ANDROID_ID as registrant id, and is updated when present or
     * inserted otherwise. Location and Track views get onFilterToggled(true), other views
     * onVisibilityChanged(false). onDismissed sits in finally, so it runs even when the database
     * write fails.
     */
    @Override
    public void onItemAddedOnDevice(Object entity) {

        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        ContentRecord item = (ContentRecord) entity;
        final String sessionID = item.getText("id");

        ContentValues contentValues = new ContentValues();
        contentValues.put("sessionid", item.getText("id"));
        contentValues.put("eventid", eventId);
        contentValues.put("registrantid", android_id);

        AnalyticsTracker.INSTANCE.trackAction("addpersprog", "session", item.getText("id"));

        try {
            // hasValue on the first match tells whether this session already has a row, so a
            // second add updates instead of duplicating.
            boolean isExists = DatabaseHelper.queryFirstWhere("myagenda", "sessionid", sessionID).hasValue("id");

            if (isExists) {
                DatabaseHelper.updateWithArgs("myagenda", contentValues, "sessionid=?"
                        , new String[]{sessionID});
            } else DatabaseHelper.insert("myagenda", contentValues);
            if (listener != null) {
                if (filterViewType != FILTER_VIEW_TYPE.Location && filterViewType != FILTER_VIEW_TYPE.Track) {
                    listener.onVisibilityChanged(false);
                } else listener.onFilterToggled(true);
            }
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ADD AGENDA LOCALLY", "Error while updating dttb MY AGENDA ADD LOCALLY " + e.getMessage());
        } finally {
            onDismissed();
        }
    }

    /**
     * Arguments override the eventId set by create(); isSearch can only come from arguments and
     * alone decides whether the fragment adds a search menu. Theme colors and tinted icons are
     * resolved once here and reused by every bound row and the time line.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = getArguments().getString("eventid");
            isSearch = bundle.getBoolean("issearch");
        }
        if (isSearch) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
        premiumBackgroundColor = Localization.ThemeColors.getColor("premiumCellBgColor");
        premiumTextColor = Localization.ThemeColors.getColor("premiumCellTextColor");
        textColor = Localization.ThemeColors.getColor("textcolor");
        actionOverlayColor = Localization.ThemeColors.getColor("actionImageOverlayColor");

        starIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_star_agenda, ContextCompat.getColor(getActivity(), R.color.dark_grey));
        starFilledIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_star_agenda_filled, Localization.ThemeColors.getColor("actionImageOverlayColor"));
        premiumStarFilledIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_star_agenda_filled1, Localization.ThemeColors.getColor("premiumCellTextColor"));
        premiumSpeakerIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_inline_speaker1, premiumTextColor);
        premiumLocationIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_location_agenda1, premiumTextColor);

        navbarColor = Localization.ThemeColors.getColor("navbarColor");
        timelineColor = Localization.ThemeColors.getColor("timelineColor");

        fullLabel = Localization.ThemeColors.getString("session_label_full");
        closedLabel = Localization.ThemeColors.getString("session_label_closed");
        registrationRequiredLabel = Localization.ThemeColors.getString("session_label_registrationrequired");
        registeredLabel = Localization.ThemeColors.getString("session_label_registered");

        locationIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_location_agenda, textColor);

        speakerIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_inline_speaker, textColor);
        meetingSpeakerIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_inline_speaker2, textColor);
        meetingLocationIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_location_agenda2, textColor);
        meetingIcon = ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_timeline_meeting, actionOverlayColor);

        trackDefaultColor = ContextCompat.getColor(getActivity(), R.color.grey);
        // Translucent variants of the navbar color, built by replacing the alpha byte of its hex
        // form with a fixed prefix.
        sessionBackgroundColor = Color.parseColor("#4D" + Integer.toHexString(navbarColor).substring(2));
        navbarHalfColor = Color.parseColor("#80" + Integer.toHexString(navbarColor).substring(2));
    }

    /**
     * Asks the server to add the session to the personal agenda under id 100020; onLoadFinished
     * then updates the matching row, hides the add spinner and notifies the host.
     */
    @Override
    public void onItemAdded(Object entity) {
        ContentRecord item = (ContentRecord) entity;
        List<ParcelableNameValuePair> pairs
                = new ArrayList<>();
        pairs.add(new ParcelableNameValuePair("eventid", eventId));
        pairs.add(new ParcelableNameValuePair("sessionid", item.getText("id")));
        AgendaRequestObject agendaRequestObject = new AgendaRequestObject(pairs, false);
        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(100020, agendaRequestObject);
        Bundle args = new Bundle();
        args.putParcelable("agendaRequestObject",
                asyncInputOperations);
        Loader<Object> loader =
                getActivity().getSupportLoaderManager().getLoader(100020);
        if (null != loader) {
            getActivity().getSupportLoaderManager().restartLoader(100020, args, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(100020, args, this).forceLoad();
        }
    }

    /**
     * Pull to refresh is handed to the host; the refresh indicator stops in onLoadFinished when
     * the next query result arrives.
     */
    @Override
    public void onRefresh() {
        if (listener != null)
            listener.onRefresh();
    }

    /**
     * Builds the list rows, a header row per group followed by its items
     *
     * @param groupedContent
     * @return rows
     */
    private List<CountSource> buildRows(HashMap<String, List<ContentRecord>> groupedContent) {
        // The scroll target is searched only in the Day view and only until the first automatic
        // scroll has happened.
        boolean setNearByCurrentDaySession = FILTER_VIEW_TYPE.Day == filterViewType && !scrolledToToday;
        long currentTimeMillis = -1;
        SimpleDateFormat timeSimpleDateFormatter = null;
        SimpleDateFormat today_formatter = null;
        Date today = null;
        if (setNearByCurrentDaySession) {
            nowIndex = -1;
            currentTimeMillis = System.currentTimeMillis();
            timeSimpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            today_formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // Formatting and parsing back truncates today to midnight, so it compares equal to
                // any start parsed with the date-only pattern on the same day.
                today = today_formatter.parse(today_formatter.format(new Date()));
            } catch (ParseException e) {
                today = new Date();
            }
        }
        List<CountSource> sessionsFromQuery = new ArrayList<>();
        int todayIndex = -1;
        for (String group : groupedContent.keySet()) {
            // Right after each add, sessionsFromQuery.size() - 1 is that row's adapter position,
            // which is what nowIndex and todayIndex record; map order sets row order, and
            // groupByType returns a LinkedHashMap.
            FilterOption evoke;
            evoke = new FilterOption();
            evoke.setValue(group);
            sessionsFromQuery.add(evoke);
            for (ContentRecord session : groupedContent.get(group)) {
                AgendaItemRow item = new AgendaItemRow();
                item.setItem(session);
                sessionsFromQuery.add(item);
                if (setNearByCurrentDaySession && -1 == nowIndex) {
                    // the first session running now or starting later is scrolled to,
                    // else the first session of today
                    try {
                        long st = timeSimpleDateFormatter.parse(session.getTextOrDefault("startdate", "0000-00-00 00:00:00")).getTime();
                        long et = timeSimpleDateFormatter.parse(session.getTextOrDefault("enddate", "0000-00-00 00:00:00")).getTime();

                        // Placeholder dates of zeros parse to times before the epoch, so the 0 <
                        // st and 0 < et checks skip them. For rows header, A ended, B running,
                        // nowIndex becomes 2.
                        if (0 < st && 0 < et && ((st < currentTimeMillis && currentTimeMillis < et) || st > currentTimeMillis)) {
                            nowIndex = sessionsFromQuery.size() - 1;
                        } else if (-1 == todayIndex && today.compareTo(today_formatter.parse(session.getTextOrDefault("startdate", "0000-00-00 00:00:00"))) == 0) {
                            todayIndex = sessionsFromQuery.size() - 1;
                        }
                    } catch (ParseException e) {
                    }
                }
            }
        }
        if (setNearByCurrentDaySession && -1 == nowIndex && -1 != todayIndex) {
            nowIndex = todayIndex;
        }
        return sessionsFromQuery;
    }

    /**
     * Returns a new fragment with its fields assigned directly rather than through arguments; the
     * name becomes filterName and the filter type filterId, and the flag parameter is not stored.
     */
    public AgendaFragment create(
            FILTER_VIEW_TYPE filterViewType,
            String name,
            String sessionFilterType,
            String eventId,
            boolean isLoggedIn,
            AgendaCallbacks context,
            ContentRecord agendaFilter,
            String searchSpeakerId,
            boolean flag,
            String sourceType) {
        AgendaFragment fragment = new AgendaFragment();
        fragment.filterRecord = agendaFilter;
        fragment.eventId = eventId;
        fragment.filterViewType = filterViewType;
        fragment.filterName = name;
        fragment.filterId = sessionFilterType;
        fragment.isLoggedInFlag = isLoggedIn;
        fragment.listener = context;
        fragment.speakerId = searchSpeakerId;
        fragment.sourceType = sourceType;
        return fragment;
    }

    /**
     * In search mode the search item is expanded at once so the field is open on arrival, and
     * typed queries go to AgendaQueryListener, which receives this fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isSearch) {
            inflater.inflate(R.menu.menu_search, menu);
            searchMenuItem = menu.findItem(R.id.search);
            searchMenuItem.setIcon(ViewHelper.tintDrawable(
                    searchMenuItem.getIcon(), Localization.ThemeColors.getColor("navigationColor")));
            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchMenuItem.setVisible(true);
            searchMenuItem.expandActionView();
            searchView.setOnQueryTextListener(new AgendaQueryListener(this));
        } else if (null != searchMenuItem)
            searchMenuItem.setVisible(false);
    }

    /**
     * Binds views, settles a missing view type, builds the queries, then loads. With no view type
     * outside search, logged-in users get MEETINGS when isMyAgendaAvailable() holds and everyone
     * else the empty state, returned before any query is built. Online standard sources use 100024
     * when logged out and 100025 when logged in; chat and check-in sources run sessionsQuery under
     * 100031 with the spinner.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = layoutInflater.inflate(R.layout.fragment_agenda_session, container, false);
        initViews(rootView2);

        if (filterViewType == null && !isSearch) {
            if (isLoggedInFlag && AgendaSettings.isMyAgendaAvailable()) {
                filterViewType = FILTER_VIEW_TYPE.MEETINGS;
            } else {
                showEmptyState();
                return rootView2;
            }
        }
        buildQuery();
        if (isSearch) {
            loadData();
            return rootView2;
        }
        if (!FavoritesFragment.chatType.equalsIgnoreCase(sourceType) && !FavoritesFragment.checkinType.equalsIgnoreCase(sourceType)) {
            // the agenda is refreshed from the server first when online
            if (NetworkUtils.isOnline(getActivity())) {
                if (!isLoggedInFlag) {
                    loadAgenda(true, 100024);
                } else {
                    loadAgenda(true, 100025);
                }
            } else {
                loadData();
            }
            return rootView2;
        }
        showProgress();
        requestAgenda(sessionsQuery, 100031);
        return rootView2;
    }

    /**
     * Removes a session from the device's personal agenda; when a second record is given it is
     * first added with ismyagenda set to 1, so a swap adds before it removes. onItemAddedOnDevice
     * calls onDismissed itself, so a swap reports the end twice.
     */
    @Override
    public void onItemSelected(Object entity, Object entityToRemove) {
        ContentRecord item = (ContentRecord) entity;
        ContentRecord model = (ContentRecord) entityToRemove;
        final String sessionID = item.getText("id");
        ContentValues contentValues = new ContentValues();
        contentValues.put("sessionid", item.getText("id"));
        contentValues.put("eventid", eventId);

        AnalyticsTracker.INSTANCE.trackAction("removepersprog", "session", item.getText("id"));

        if (model != null) {
            model.values.put("ismyagenda", "1");
            onItemAddedOnDevice(model);
        }
        try {
            DatabaseHelper.deleteRows("myagenda", "sessionid", sessionID);

            if (listener != null) {
                if (filterViewType != FILTER_VIEW_TYPE.Location && filterViewType != FILTER_VIEW_TYPE.Track) {
                    listener.onVisibilityChanged(false);
                } else listener.onFilterToggled(false);
            }
        } catch (Exception e) {
            AppConfig.Dev.logTagged("REMOVE AGENDA LOCALLY", "Error while updating db MY AGENDA REMOVE LOCALLY " + e.getMessage());
        } finally {
            onDismissed();
        }

    }

    /**
     * Applies a new filter and reloads the agenda
     */
    public void applyFilter(FILTER_VIEW_TYPE filterViewType,
                            ContentRecord agendaFilter) {
        // The markers were measured for the old time line day, so they are zeroed for
        // placeNowMarker to compute again.
        if (FILTER_VIEW_TYPE.TimeLine == this.filterViewType) {
            nowMarkerMargin = 0;
            nowScrollOffset = 0;
        }
        // A new view type allows one more automatic scroll to today.
        if (this.filterViewType != filterViewType) {
            scrolledToToday = false;
        }
        this.filterRecord = agendaFilter;
        this.filterViewType = filterViewType;
        if (this.filterViewType == FILTER_VIEW_TYPE.Location) {
            this.filterName = agendaFilter.getValue("filtername", false);
        } else
            this.filterName = agendaFilter.getText("filtername");
        this.filterId = agendaFilter.getText("filterid");
        // The time line scroll to restore comes with the filter record; blank values fall back to
        // the defaults.
        scrollXPosition = agendaFilter.getText("posx");
        scrollYPosition = agendaFilter.getText("posy");

        if (StringUtils.isBlank(scrollXPosition)) {
            scrollXPosition = "5";
        }
        if (StringUtils.isBlank(scrollYPosition)) {
            scrollYPosition = "1";
        }

        // Same fallback as onCreateView: no view type means MEETINGS for logged-in users when
        // isMyAgendaAvailable() holds, otherwise the empty state.
        if (this.filterViewType == null && !isSearch) {
            if (isLoggedInFlag && AgendaSettings.isMyAgendaAvailable()) {
                this.filterViewType = FILTER_VIEW_TYPE.MEETINGS;
            } else {
                showEmptyState();
                return;
            }
        }
        // loadData shows local data at once, except for the online time line, which waits for the
        // refresh below; that refresh shows the spinner only for the time line, and Location and
        // Track views skip it.
        buildQuery();
        loadData();
        // request to load session if filter is modified
        if (NetworkUtils.isOnline(getActivity()) && FILTER_VIEW_TYPE.Location != filterViewType && FILTER_VIEW_TYPE.Track != filterViewType) {
            if (!isLoggedInFlag) {
                loadAgenda(FILTER_VIEW_TYPE.TimeLine == filterViewType, 100024);
            } else {
                loadAgenda(FILTER_VIEW_TYPE.TimeLine == filterViewType, 100025);
            }
        }
    }

    /**
     * Fills one row view from a record and is used for the time line cells built in
     * onLoadFinished. A non-null meetingstatus marks a meeting; everything else is styled as a
     * session, premium sessions in their own colors and icons. Registration tags take the star's
     * place for logged-in users of an agenda that is not stored locally and not read-only.
     */
    void bindSessionRow(AgendaViewHolder holder, ContentRecord item) {

        if (item.getText("meetingstatus") == null) {
            holder.titleText.setText(item.getText("name"));
            if (item.getText("premium") != null) {
                holder.sessionContainer.setBackgroundColor(premiumBackgroundColor);
                holder.titleText.setTextColor(premiumTextColor);
                holder.dateTimeText.setTextColor(premiumTextColor);
                holder.locationText.setTextColor(premiumTextColor);
                holder.speakersText.setTextColor(premiumTextColor);

                holder.speakerImage.setImageDrawable(premiumSpeakerIcon);
                holder.locationImage.setImageDrawable(premiumLocationIcon);
                if (item.getText("extraline") != null) {
                    holder.extraLineText.setVisibility(View.VISIBLE);
                    holder.extraLineText.setText(item.getText("extraline"));
                    holder.extraLineText.setTextColor(premiumTextColor);
                } else holder.extraLineText.setVisibility(View.GONE);
                if (item.getText("ismyagenda").equalsIgnoreCase("1")) {
                    holder.starImage.setImageDrawable(premiumStarFilledIcon);
                    holder.starImage.setContentDescription(Localization.ThemeColors.getString("general_label_remove_agenda"));
                } else {
                    holder.starImage.setImageDrawable(starIcon);
                    holder.starImage.setContentDescription(Localization.ThemeColors.getString("general_label_add_agenda"));
                }
            } else {
                holder.extraLineText.setVisibility(View.GONE);
                holder.sessionContainer.setBackgroundColor(sessionBackgroundColor);
                holder.titleText.setTextColor(textColor);
                holder.extraLineText.setTextColor(textColor);
                holder.dateTimeText.setTextColor(textColor);
                holder.locationText.setTextColor(textColor);
                holder.speakersText.setTextColor(textColor);
                holder.speakerImage.setImageDrawable(speakerIcon);
                holder.locationImage.setImageDrawable(locationIcon);
                if (item.getText("ismyagenda").equalsIgnoreCase("1")) {
                    holder.starImage.setImageDrawable(starFilledIcon);
                    holder.starImage.setContentDescription(Localization.ThemeColors.getString("general_label_remove_agenda"));
                } else {
                    holder.starImage.setImageDrawable(starIcon);
                    holder.starImage.setContentDescription(Localization.ThemeColors.getString("general_label_add_agenda"));
                }
            }

            // Tags by case: full adds a full tag plus registered when in the agenda, closed adds
            // closed, in the agenda adds registered, and otherwise registration required; the star
            // is hidden while tags are shown.
            if (item.getText("registrationrequired").equalsIgnoreCase("1") && AgendaSettings.getCurrent().isUserLoggedIn() && !AgendaSettings.getCurrent().isStoredLocally()) {
                if (!AgendaSettings.getCurrent().isReadOnly()) {
                    holder.tagContainer.setVisibility(View.VISIBLE);
                    boolean full = item.getText("isfull").equalsIgnoreCase("1");
                    boolean closed = item.getText("isclosed").equalsIgnoreCase("1");
                    boolean myAgenda = item.getText("ismyagenda").equalsIgnoreCase("1");
                    holder.tagContainer.removeAllViews();
                    if (full) {
                        holder.tagContainer.addView(new RoundedLabelView(getActivity(), fullLabel, fullTextColor, fullBackgroundColor));
                        if (myAgenda)
                            holder.tagContainer.addView(new RoundedLabelView(getActivity(), registeredLabel, registeredTextColor, registeredBackgroundColor));
                    } else if (closed) {
                        holder.tagContainer.addView(new RoundedLabelView(getActivity(), closedLabel, closedTextColor, closedBackgroundColor));
                    } else if (myAgenda) {
                        holder.tagContainer.addView(new RoundedLabelView(getActivity(), registeredLabel, registeredTextColor, registeredBackgroundColor));
                    } else if (!closed && !full && !myAgenda) {
                        holder.tagContainer.addView(new RoundedLabelView(getActivity(), registrationRequiredLabel, requiredTextColor, requiredBackgroundColor));
                    } else
                        holder.tagContainer.setVisibility(View.GONE);
                    holder.starImage.setVisibility(View.GONE);
                } else {
                    holder.tagContainer.setVisibility(View.GONE);
                }
            } else {
                holder.tagContainer.setVisibility(View.GONE);
                if (AgendaSettings.getCurrent().isReadOnly()) {
                    holder.starImage.setVisibility(View.GONE);
                } else {
                    holder.starImage.setVisibility(View.VISIBLE);
                }
            }
            // The star's click handler receives the record, the holder and the agenda flag as it
            // was at bind time.
            boolean MyAgendaFlag = item.getText("ismyagenda").equalsIgnoreCase("1");
            holder.starImage.setOnClickListener(new SessionClickListener(this, item, MyAgendaFlag, holder));
            holder.meetingImage.setVisibility(View.GONE);
            holder.circleContainer
                    .setVisibility(View.VISIBLE);

        } else {
            // Meetings get a prefixed title, a paler navbar tint, the meeting icon in place of
            // star and tags, and no track circles.
            holder.titleText.setText(Localization.ThemeColors.getString("meeting_label_meeting") + ": " + item.getText("name"));
            holder.extraLineText.setVisibility(View.GONE);
            holder.sessionContainer.setBackgroundColor(Color.parseColor("#1A" + Integer.toHexString(Localization.ThemeColors.getColor("navbarColor")).substring(2)));
            holder.titleText.setTextColor(navbarColor);
            holder.extraLineText.setTextColor(textColor);
            holder.dateTimeText.setTextColor(textColor);
            holder.locationText.setTextColor(textColor);
            holder.speakersText.setTextColor(textColor);
            holder.speakerImage.setImageDrawable(meetingSpeakerIcon);
            holder.locationImage.setImageDrawable(meetingLocationIcon);
            holder.starImage.setVisibility(View.GONE);
            holder.tagContainer.setVisibility(View.GONE);
            holder.starImage.setVisibility(View.GONE);
            holder.meetingImage.setVisibility(View.VISIBLE);
            holder.meetingImage.setImageDrawable(meetingIcon);
            holder.circleContainer
                    .setVisibility(View.GONE);

            // The side line gets the fixed row height here, but the shared code at the end resizes
            // it again from the measured content.
            holder.sideLine.getLayoutParams().height = rowHeightPx;
            holder.sideLine.setBackground(ViewHelper.createColorDrawable(0x66CCCCCC));
            holder.sideLine.requestLayout();
        }

        String startDatetemp = item.getTextOrDefault("formattedStartDate", "");
        String endDatetemp = item.getTextOrDefault("formattedEndDate", "");

        // The formatted dates are stored on time line records in onLoadFinished; when both exist
        // and match only times are shown, 09h00 becoming 09:00 before DateFormatter reformats it,
        // otherwise both full dates appear with their times.
        if (!(StringUtils.isBlank(startDatetemp)) && !(StringUtils.isBlank(endDatetemp)) && startDatetemp.equalsIgnoreCase(endDatetemp)) {
            holder.dateTimeText.setText(
                    DateFormatter.reformatDate(getActivity(), item.getTextOrDefault("starttime", "")
                            .replace("h", ":"), "HH:mm") + " - "
                            + DateFormatter.reformatDate(getActivity(),
                            item.getTextOrDefault("endtime", "").replace("h", ":"), "HH:mm"));
        } else {
            String startDate = item.getText("startdate");
            String endDate = item.getText("enddate");

            Date dateStart = null;
            Date dateEnd = null;

            try {
                // A parse failure is only logged, and the date passed to formatDateDefault is then
                // null.
                dateStart = dateTimeFormat.parse(startDate);
                dateEnd = dateTimeFormat.parse(endDate);
            } catch (ParseException e) {
                AppConfig.Dev.logTagged("Agenda", "Error while parsing date : " + e.getMessage());
            }
            holder.dateTimeText.setText(DateFormatter.formatDateDefault(getActivity(), dateStart)
                    + " " + DateFormatter.reformatDate(getActivity(), item.getTextOrDefault("starttime", "")
                    .replace("h", ":"), "HH:mm") + " - "
                    + DateFormatter.formatDateDefault(getActivity(), dateEnd) + " "
                    + DateFormatter.reformatDate(getActivity(),
                    item.getTextOrDefault("endtime", "").replace("h", ":"), "HH:mm"));
        }
        // Sessions show locationname and meetings the free-text location; a missing meeting flag
        // counts as 0, a session.
        if (item.getTextOrDefault("meeting", "0").equals("0")) {
            if (item.hasValue("locationname")) {
                holder.showLocation(item.getText("locationname"));
            } else holder.hideLocation();
        } else {
            if (item.hasValue("location")) {
                holder.showLocation(item.getText("location"));
            } else holder.hideLocation();
        }

        if (item.getText("speakernames") != null) {
            holder.speakerContainer.setVisibility(View.VISIBLE);
            holder.speakersText.setText(item.getText("speakernames"));
        } else holder.speakerContainer.setVisibility(View.GONE);

        holder.rootView.setOnClickListener(new AgendaItemClickListener(this, item));
        // measure(0, 0) measures without limits, giving the height the content wants; it is
        // compared with the track circles' height below to size the side line.
        holder.sessionContainer.measure(0, 0);
        int textHeight = holder.sessionContainer.getMeasuredHeight();

        // Up to five track colors come from a comma-separated list; blank entries are drawn black
        // and entries past the fifth are ignored. String.split drops trailing empty entries, so
        // three entries with a blank middle one give three circles, the middle black, while a
        // trailing comma adds no circle.
        String trackColorCodes = item.getText("trackscolor");
        String[] arr = null;
        if (trackColorCodes != null)
            arr = trackColorCodes.split(",");
        List<String> colorcodes = new LinkedList<>();
        if (arr != null && arr.length > 0)
            colorcodes = new LinkedList<>(Arrays.asList(arr));
        int sizecolors = colorcodes.size();
        if (sizecolors > 0) {
            int black = ContextCompat.getColor(getActivity(), R.color.black);
            if (sizecolors >= 5) {
                holder.trackCircle1.setColor(StringUtils.isBlank(colorcodes.get(0)) ? black : Color.parseColor(colorcodes.get(0).trim()));
                holder.trackCircle2.setColor(StringUtils.isBlank(colorcodes.get(1)) ? black : Color.parseColor(colorcodes.get(1).trim()));
                holder.trackCircle3.setColor(StringUtils.isBlank(colorcodes.get(2)) ? black : Color.parseColor(colorcodes.get(2).trim()));
                holder.trackCircle4.setColor(StringUtils.isBlank(colorcodes.get(3)) ? black : Color.parseColor(colorcodes.get(3).trim()));
                holder.trackCircle5.setColor(StringUtils.isBlank(colorcodes.get(4)) ? black : Color.parseColor(colorcodes.get(4).trim()));

                holder.trackColorView1.setVisibility(View.VISIBLE);
                holder.trackColorView2.setVisibility(View.VISIBLE);
                holder.trackColorView3.setVisibility(View.VISIBLE);
                holder.trackColorView4.setVisibility(View.VISIBLE);
                holder.trackColorView5.setVisibility(View.VISIBLE);
            } else if (sizecolors == 4) {
                holder.trackCircle1.setColor(StringUtils.isBlank(colorcodes.get(0)) ? black : Color.parseColor(colorcodes.get(0).trim()));
                holder.trackCircle2.setColor(StringUtils.isBlank(colorcodes.get(1)) ? black : Color.parseColor(colorcodes.get(1).trim()));
                holder.trackCircle3.setColor(StringUtils.isBlank(colorcodes.get(2)) ? black : Color.parseColor(colorcodes.get(2).trim()));
                holder.trackCircle4.setColor(StringUtils.isBlank(colorcodes.get(3)) ? black : Color.parseColor(colorcodes.get(3).trim()));

                holder.trackColorView1.setVisibility(View.VISIBLE);
                holder.trackColorView2.setVisibility(View.VISIBLE);
                holder.trackColorView3.setVisibility(View.VISIBLE);
                holder.trackColorView4.setVisibility(View.VISIBLE);
                holder.trackColorView5.setVisibility(View.GONE);
            } else if (sizecolors == 3) {
                holder.trackCircle1.setColor(StringUtils.isBlank(colorcodes.get(0)) ? black : Color.parseColor(colorcodes.get(0).trim()));
                holder.trackCircle2.setColor(StringUtils.isBlank(colorcodes.get(1)) ? black : Color.parseColor(colorcodes.get(1).trim()));
                holder.trackCircle3.setColor(StringUtils.isBlank(colorcodes.get(2)) ? black : Color.parseColor(colorcodes.get(2).trim()));

                holder.trackColorView1.setVisibility(View.VISIBLE);
                holder.trackColorView2.setVisibility(View.VISIBLE);
                holder.trackColorView3.setVisibility(View.VISIBLE);
                holder.trackColorView4.setVisibility(View.GONE);
                holder.trackColorView5.setVisibility(View.GONE);

            } else if (sizecolors == 2) {
                holder.trackCircle1.setColor(StringUtils.isBlank(colorcodes.get(0)) ? black : Color.parseColor(colorcodes.get(0).trim()));
                holder.trackCircle2.setColor(StringUtils.isBlank(colorcodes.get(1)) ? black : Color.parseColor(colorcodes.get(1).trim()));

                holder.trackColorView1.setVisibility(View.VISIBLE);
                holder.trackColorView2.setVisibility(View.VISIBLE);
                holder.trackColorView3.setVisibility(View.GONE);
                holder.trackColorView4.setVisibility(View.GONE);
                holder.trackColorView5.setVisibility(View.GONE);
            } else if (sizecolors == 1) {
                holder.trackCircle1.setColor(StringUtils.isBlank(colorcodes.get(0)) ? black : Color.parseColor(colorcodes.get(0).trim()));

                holder.trackColorView1.setVisibility(View.VISIBLE);
                holder.trackColorView2.setVisibility(View.GONE);
                holder.trackColorView3.setVisibility(View.GONE);
                holder.trackColorView4.setVisibility(View.GONE);
                holder.trackColorView5.setVisibility(View.GONE);
            } else {
                holder.trackCircle1.setColor(trackDefaultColor);
                holder.trackColorView1.setVisibility(View.VISIBLE);
                holder.trackColorView2.setVisibility(View.GONE);
                holder.trackColorView3.setVisibility(View.GONE);
                holder.trackColorView4.setVisibility(View.GONE);
            }
        } else {
            holder.trackCircle1.setColor(trackDefaultColor);
            holder.trackColorView1.setVisibility(View.VISIBLE);
            holder.trackColorView2.setVisibility(View.GONE);
            holder.trackColorView3.setVisibility(View.GONE);
            holder.trackColorView4.setVisibility(View.GONE);
            holder.trackColorView5.setVisibility(View.GONE);
        }

        // The border layer of the first circle is painted white on every bind.
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) holder.trackColorView1.getDrawable()).findDrawableByLayerId(R.id.track_border_circle);
        shape.setColor(ContextCompat.getColor(getActivity(), R.color.white));

        holder.circleContainer.measure(0, 0);
        int circleHeight = holder.circleContainer.getMeasuredHeight();
        // The side line is as tall as the text or the circles, whichever is taller, plus 30
        // pixels; the session container keeps the fixed row height.
        int max = textHeight > circleHeight ? textHeight : circleHeight;
        holder.sessionContainer.getLayoutParams().height = rowHeightPx;
        holder.sideLine.getLayoutParams().height = max + 30;
        holder.sideLine.requestLayout();
    }

    /**
     * Asks before changing the personal agenda; the Yes handler receives the records, flag, model
     * and holder, the No handler only this fragment.
     */
    final void showRemoveConfirmDialog(AgendaViewHolder holder, List<ContentRecord> mTalkingPoints, boolean flag, String message, ContentRecord myAgendaModel) {
        MyAgendaHolderConfirmListener positive = new MyAgendaHolderConfirmListener(this, mTalkingPoints, flag, myAgendaModel, holder);
        CancelDialogListener negative = new CancelDialogListener(this);
        DialogUtils.showConfirmDialog(getActivity(), false, message, "", Localization.ThemeColors.getString("general_alert_button_yes"),
                Localization.ThemeColors.getString("general_alert_button_no"), positive, negative);

    }

    /**
     * Same dialog for a bulk change, with AgendaBulkActionListener on Yes and
     * NegativeDismissListener on No.
     */
    void showBulkRemoveDialog(AgendaViewHolder holder, List<ContentRecord> mTalkingPoints, boolean flag, String message) {
        AgendaBulkActionListener positive = new AgendaBulkActionListener(this, mTalkingPoints, flag, holder);
        NegativeDismissListener negative = new NegativeDismissListener(this);
        DialogUtils.showConfirmDialog(getActivity(), false, message, "", Localization.ThemeColors.getString("general_alert_button_yes"),
                Localization.ThemeColors.getString("general_alert_button_no"), positive, negative);
    }

    /**
     * Returns the first row of the day whose sessions do not overlap the start of the item,
     * or a new row when every row overlaps.
     */
    private RelativeLayout getTimeLineBlock(ContentRecord item, LinearLayout timeLineDay, int dp) {
        // Rows are tried top to bottom, and a record joins the first row where no record already
        // placed spans its start minute, so overlapping sessions stack into separate rows. Times
        // are minutes since midnight, and an end on another day or at hour 00 counts as 24:00. For
        // a row holding 09h00 to 10h00, a start at 09h30 overlaps since 540 <= 570 < 600, while
        // one at 10h00 fits.
        int count = timeLineDay.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                RelativeLayout timeSlot = (RelativeLayout) timeLineDay.getChildAt(i);
                Object tag = timeSlot.getTag();
                // The tag is the record list set by createTimeLineBlock; every child of the day is
                // expected to be such a RelativeLayout.
                if (null != tag && tag instanceof ArrayList) {
                    ArrayList<ContentRecord> items = (ArrayList<ContentRecord>) tag;
                    boolean overlaps = false;
                    for (ContentRecord object : items) {
                        String[] smo = object.getText("starttime").split("h");
                        String[] emo = object.getText("endtime").split("h");
                        String s = object.getTextOrDefault("formattedStartDate", "");
                        String e = object.getTextOrDefault("formattedEndDate", "");

                        if (!(StringUtils.isBlank(s)) && !(StringUtils.isBlank(e)) && !s.equalsIgnoreCase(e)) {
                            emo[0] = "24";
                            emo[1] = "00";
                        }
                        if (emo[0].equalsIgnoreCase("00")) {
                            emo[0] = "24";
                        }
                        int smae = (Integer.parseInt(smo[0]) * 60) + Integer.parseInt(smo[1].substring(0, 2));
                        int emae = (Integer.parseInt(emo[0]) * 60) + Integer.parseInt(emo[1].substring(0, 2));

                        String[] sme = item.getText("starttime").split("h");
                        int sme2 = (Integer.parseInt(sme[0]) * 60) + Integer.parseInt(sme[1].substring(0, 2));
                        if (smae <= sme2 && emae > sme2) {
                            overlaps = true;
                            break;
                        }
                    }
                    if (!overlaps) {
                        items.add(item);
                        return timeSlot;
                    }
                }
            }
        }
        // No row fits, so a new row holding this record is appended to the day.
        RelativeLayout timeLineBlock = createTimeLineBlock(item, dp);
        timeLineDay.addView(timeLineBlock);
        return timeLineBlock;
    }

    /**
     * New time line row: a RelativeLayout with equal margins on all sides whose tag is the list of
     * records placed in it, starting with item.
     */
    private RelativeLayout createTimeLineBlock(ContentRecord item, int dp) {
        ArrayList<ContentRecord> items = new ArrayList<>();
        items.add(item);
        RelativeLayout timeSlot = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(FavoritesFragment.dpToPx(dp), FavoritesFragment.dpToPx(dp), FavoritesFragment.dpToPx(dp), FavoritesFragment.dpToPx(dp));
        timeSlot.setLayoutParams(rlp);
        timeSlot.setTag(items);
        return timeSlot;
    }

    /**
     * Routes every loader result by id. Query ids 100019, 100026 and 100028 to 100031 carry record
     * lists, laid out as the time line or the list; 100020 and 100021 answer add and remove
     * requests; 100024, 100025 and 100027 are server refreshes that start the matching local
     * query.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 100019:
            case 100026:
            case 100028:
            case 100029:
            case 100030:
            case 100031: {
                // Screen width and an 8dp offset are handed to the scroll listener together with
                // this fragment.
                int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                int widthPx = FavoritesFragment.dpToPx(8);
                swipeRefreshLayout.setRefreshing(false);
                FILTER_VIEW_TYPE currentFilterViewType = filterViewType;
                if (currentFilterViewType == FILTER_VIEW_TYPE.TimeLine) { // for timelines
                    // A null result counts as no groups and ends in the empty state below.
                    sessionsByGroup = null != data ? groupByType((ArrayList<ContentRecord>) data, currentFilterViewType, loader.getId())
                            : new LinkedHashMap<String, List<ContentRecord>>();
                    rows = buildRows(sessionsByGroup);
                    Set<String> locationSet = sessionsByGroup.keySet();
                    if (locationSet != null && locationSet.size() != 0) {
                        // buildTimeLine must run before rows are added: it empties all three
                        // containers and sets dayStartText and dayEndText, which the position sums
                        // below read.
                        buildTimeLine();
                        // View.setOnScrollChangeListener exists from API level 23, so older
                        // devices listen through the view tree observer instead, removing the
                        // previous listener first.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (null != scrollListener)
                                timeLineScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                            scrollListener = new AgendaScrollListener(
                                            this, screenWidth, widthPx);
                            timeLineScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                        } else {
                            timeLineScroll.setOnScrollChangeListener(
                                    new AgendaScrollChangeListener(
                                            this, screenWidth, widthPx));
                        }
                        int topMargin = 0;

                        // Each location adds a label to locationTimeLine and a session row to
                        // timeLineTimes, with topMargin carrying measured heights forward so the
                        // two columns stay in step.
                        for (String location : locationSet) {
                            LinearLayout locationLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_time_line_location_item, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, topMargin, 0, FavoritesFragment.dpToPx(4));
                            locationLayout.setLayoutParams(layoutParams);

                            List<ContentRecord> sessionsLocations = sessionsByGroup.get(location);
                            LinearLayout timeLine = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_time_line_item, null);
                            timeLine.setPadding(FavoritesFragment.dpToPx(8), 0, 0, 0);
                            LinearLayout timeLineDay = timeLine.findViewById(R.id.ll_time_line);
                            TextView locationTextView = locationLayout.findViewById(R.id.tv_location);
                            // Group keys may be NAME,ID or NAME,meet, so only the text before the
                            // first comma is shown.
                            String[] names = location.split(",");

                            if (null != names && names.length > 0)
                                locationTextView.setText(names[0].toUpperCase());
                            else locationTextView.setText(location.toUpperCase());

                            locationTextView.setTextColor(timelineColor);
                            locationTimeLine.addView(locationLayout);
                            locationLayout.measure(0, 0);
                            int rowHeight = locationLayout.getMeasuredHeight();
                            for (ContentRecord sessions : sessionsLocations) {
                                String[] startParts = sessions.getText("starttime").split("h");
                                String[] againStartDay = dayStartText.split("\\.");
                                String[] againEndDay = dayEndText.split("\\.");
                                // Start offset in minutes from the ruler's first hour, then in
                                // pixels with one separator per quarter passed: with dayStartText
                                // 08.00 and a 09h40 start, minuteStart is 100, 6 separators are
                                // added, and startMargin is 100 * minutePx + 6 * separatorPx.
                                int minuteSpan = (Integer.parseInt(startParts[0]) * 60) + Integer.parseInt(startParts[1].substring(0, 2));
                                int againStartDayInMinute = (Integer.parseInt(againStartDay[0]) * 60) + Integer.parseInt(againStartDay[1].substring(0, 2));
                                Integer.parseInt(againEndDay[0]);
                                Integer.parseInt(againEndDay[1].substring(0, 2));

                                int minuteStart = minuteSpan - againStartDayInMinute;
                                int sizeAgainstQuarter30Min = Math.round(minuteStart / 15);
                                int startMargin = (minuteStart * minutePx) + (sizeAgainstQuarter30Min * separatorPx);

                                String startDatetemp = "";
                                String endDatetemp = "";
                                // The formatted dates are stored in the record so bindSessionRow
                                // and getTimeLineBlock can tell single-day from multi-day
                                // sessions.
                                if (!(StringUtils.isBlank(sessions.getText("startdate")))) {
                                    startDatetemp = formatDate(sessions.getText("startdate"));
                                    sessions.values.put("formattedStartDate", startDatetemp);
                                }
                                if (!(StringUtils.isBlank(sessions.getText("enddate")))) {
                                    endDatetemp = formatDate(sessions.getText("enddate"));
                                    sessions.values.put("formattedEndDate", endDatetemp);
                                }

                                // sessions running past midnight end at the end of the day
                                String[] endParts;
                                if (!startDatetemp.equalsIgnoreCase(endDatetemp)) {
                                    endParts = "24h00".split("h");
                                } else endParts = sessions.getText("endtime").split("h");

                                // Duration in minutes, at least 1 so a zero-length session still
                                // shows; the width subtracts 4dp and never drops below 1 pixel. A
                                // 09h40 to 10h30 session is 50 minutes: 50 * minutePx plus 3
                                // separators, minus 4dp.
                                int duratioMin = (Integer.parseInt(endParts[0]) * 60) + Integer.parseInt(endParts[1].substring(0, 2)) - minuteSpan;
                                duratioMin = duratioMin == 0 ? 1 : duratioMin;
                                int sizeAgainstQuarter = Math.round(duratioMin / 15);
                                int durationInPx = (duratioMin * minutePx) + (sizeAgainstQuarter * separatorPx) - FavoritesFragment.dpToPx(4);

                                if (durationInPx <= 0) {
                                    durationInPx = 1;
                                }

                                RelativeLayout.LayoutParams sessionLayoutParams = new RelativeLayout.LayoutParams(durationInPx, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                sessionLayoutParams.setMargins(startMargin, 0, 0, 0);
                                View timeLineSessionItem = getLayoutInflater().inflate(R.layout.agenda_recycle_view, null);
                                timeLineSessionItem.setLayoutParams(sessionLayoutParams);

                                // Time line cells hide the side line used by the list layout.
                                timeLineSessionItem.findViewById(R.id.side_line).setVisibility(View.GONE);
                                timeLineSessionItem.setTag(sessions);
                                bindSessionRow(new AgendaViewHolder(timeLineSessionItem), sessions);
                                // getTimeLineBlock picks the first row of this location that does
                                // not overlap, so overlapping sessions stack vertically.
                                getTimeLineBlock(sessions, timeLineDay, 4).addView(timeLineSessionItem);
                            }

                            // The row's top margin is the label height plus 2dp, and the next
                            // label's margin becomes this row's measured height minus 2dp, keeping
                            // label and row positions in step.
                            topMargin = rowHeight + FavoritesFragment.dpToPx(2);
                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams1.setMargins(0, topMargin, 0, 0);
                            timeLine.setLayoutParams(layoutParams1);
                            timeLineTimes.addView(timeLine);
                            timeLine.measure(0, 0);
                            topMargin = timeLine.getMeasuredHeight() - FavoritesFragment.dpToPx(2);
                        }

                        // Current event time and day bounds become minutes since midnight, and
                        // minu is the offset from the ruler's first hour.
                        String[] ct = currentTimeText.split("\\.");
                        String[] againStartDay = dayStartText.split("\\.");
                        String[] againEndDay = dayEndText.split("\\.");
                        int minuteNow = (Integer.parseInt(ct[0]) * 60) + Integer.parseInt(ct[1].substring(0, 2));
                        int againStartDayInMinStart = (Integer.parseInt(againStartDay[0]) * 60) + Integer.parseInt(againStartDay[1].substring(0, 2));
                        int againStartDayInMinEnd = (Integer.parseInt(againEndDay[0]) * 60) + Integer.parseInt(againEndDay[1].substring(0, 2));
                        int minu = minuteNow - againStartDayInMinStart;

                        Date today;
                        try {
                            today = dateFormat.parse(dateFormat.format(new Date()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            today = null;
                        }
                        Date date2;
                        try {
                            date2 = dateFormat.parse(filterId);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date2 = null;
                        }

                        // On any day but today no current-time line is drawn; the Now button shows
                        // only if a session is running, and ScrollRestoreRunnable is posted to run
                        // after the current pass.
                        if (!today.equals(date2)) {
                            currentTimeLine.setVisibility(View.GONE);
                            if (isNowInSession()) {
                                nowOval.setVisibility(View.VISIBLE);
                                nowLabel.setVisibility(View.VISIBLE);
                            } else {
                                nowOval.setVisibility(View.GONE);
                                nowLabel.setVisibility(View.GONE);
                            }
                            timeLineScroll.postDelayed(new ScrollRestoreRunnable(this), 0L);
                            return;
                        }
                        // Today within the ruler's hours: placeNowMarker draws the line and
                        // handles the scroll.
                        if (minuteNow >= againStartDayInMinStart && minuteNow <= againStartDayInMinEnd) {
                            if (minuteNow <= againStartDayInMinStart && minuteNow >= againStartDayInMinEnd) {
                                hideProgress();
                                listener.onShowFilter();
                            } else {
                                currentTimeLine.setVisibility(View.VISIBLE);
                                placeNowMarker(minu, currentTimeLine);
                            }
                            return;
                        }
                        // Today but outside the ruler's hours: no line, and the Now button depends
                        // on a running session.
                        currentTimeLine.setVisibility(View.GONE);
                        if (isNowInSession()) {
                            nowOval.setVisibility(View.VISIBLE);
                            nowLabel.setVisibility(View.VISIBLE);
                        } else {
                            nowOval.setVisibility(View.GONE);
                            nowLabel.setVisibility(View.GONE);
                        }
                        hideProgress();
                        listener.onShowFilter();
                        return;
                    }
                    // No groups at all: the time line falls back to the empty state.
                    listener.onVisibilityChanged(true);
                    showEmptyState();
                    hideProgress();
                    listener.onShowFilter();
                    return;
                }
                // for other list views
                hideProgress();

                if (null != data) {
                    // List mode: the result is grouped and flattened, and zero rows show the empty
                    // state.
                    rows = buildRows(groupByType((ArrayList<ContentRecord>) data, filterViewType, loader.getId()));
                    if (rows.size() == 0) {
                        showEmptyState();
                    } else {
                        emptyContainer.setVisibility(View.GONE);
                        agendaListContainer.setVisibility(View.VISIBLE);
                    }
                    // With no recent agenda stored yet, the ids of the first five sessions of this
                    // result are saved through saveRecentSearches; search mode builds
                    // allSessionsQuery from getRecentAgenda.
                    if (StringUtils.isBlank(FavoritesFragment.getRecentAgenda())) {
                        LinkedList<String> finalKey = new LinkedList<>();
                        for (CountSource row : rows) {
                            if (!(row instanceof AgendaItemRow)) {
                                continue;
                            }
                            finalKey.add(((AgendaItemRow) row).getItem().getText("id"));
                            if (finalKey.size() == 5)
                                break;
                        }
                        FavoritesFragment.saveRecentSearches(finalKey);
                    }
                    // The adapter and sticky header decoration are created once; later results
                    // only replace the adapter's data.
                    if (null != adapter) {
                        adapter.updateData(rows, this.filterViewType, filterRecord, isLoggedInFlag);
                    } else {
                        adapter = new AgendaAdapter(rows, getActivity(), this, this.filterViewType, filterRecord, isLoggedInFlag, false, sourceType);
                        adapterListener = adapter;
                        recyclerView.setItemViewCacheSize(20);
                        recyclerView.setDrawingCacheEnabled(true);
                        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                        recyclerView.setAdapter(adapter);
                        recyclerView.addItemDecoration(new StickyHeaderDecoration(recyclerView, adapter));
                    }
                    // Scrolls once to the row buildRows found for the Day view.
                    if (FILTER_VIEW_TYPE.Day == this.filterViewType && -1 != nowIndex && !scrolledToToday) {
                        recyclerView.scrollToPosition(nowIndex);
                        scrolledToToday = true;
                    }
                    // Section starts come from the same groupByType call that produced these rows.
                    if (this.filterViewType == FILTER_VIEW_TYPE.Alpha) {
                        fastScroller.setVisibility(View.VISIBLE);
                        fastScroller.setRecyclerView(recyclerView, rows);
                        fastScroller.setSections(sectionIndexes, true);
                    }
                    break;
                }
                // without data this falls through and only finishes the pending action
            }
            case 100020:
            case 100021: {
                // Reply to an add or remove; a null record only ends the action.
                ContentRecord item = (ContentRecord) data;
                if (null == item) {
                    onDismissed();
                    return;
                }
                // Only item rows report a count of 1; the matching session takes the ismyagenda
                // value from the reply.
                for (CountSource row : rows) {
                    if (row.getCount() == 1) {
                        ContentRecord contentWrapper = ((AgendaItemRow) row).getItem();
                        if (item.getText("id") != null && item.getText("id").equalsIgnoreCase(contentWrapper.getText("id"))) {
                            String agendaResult = item.getText("ismyagenda");
                            contentWrapper.values.put("ismyagenda", agendaResult);
                            // a session that replaces the removed one is added afterwards
                            if (null != item.getText("sessionIdToAdd") && loader.getId() == 100021) {
                                // The add spinner turned on below stays visible until the reply to
                                // that add, id 100020, hides it.
                                ContentRecord rem = new ContentRecord();
                                rem.values.put("id", item.getText("sessionIdToAdd"));
                                onItemAdded(rem);
                                addRemoveProgress.setVisibility(View.VISIBLE);

                                AppConfig.Dev.logTagged("AGENDA", "mProgressBarAddRemove  Vissible");
                            }
                            break;
                        }
                    }
                }
                // A server message in errormessage is shown in a long Snackbar.
                if (item.hasValue("errormessage")) {
                    Snackbar.make(rootView2, item.getText("errormessage"), Snackbar.LENGTH_LONG).show();
                }
                if (null != adapterListener)
                    adapterListener.onItemsLoaded(rows, false);
                // During a swap only onDismissed runs here and the host hears of it after the add
                // reply. Otherwise the host is told, search mode reloads, the add spinner is
                // hidden after an add, and syncAgenda runs again.
                if (null != item.getText("sessionIdToAdd") && loader.getId() == 100021) {
                    onDismissed();
                } else {
                    if (null != listener) {
                        if (FILTER_VIEW_TYPE.Location != filterViewType && FILTER_VIEW_TYPE.Track != filterViewType) {
                            listener.onVisibilityChanged(false);
                        } else if (loader.getId() == 100020) {
                            listener.onFilterToggled(true);
                        } else {
                            listener.onFilterToggled(false);
                        }
                    } else if (isSearch) {
                        returnSearchResult();
                    }
                    if (isSearch) {
                        loadData();
                    }
                    // The add spinner is hidden only after an add reply, id 100020.
                    if (loader.getId() == 100020) {
                        addRemoveProgress.setVisibility(View.GONE);

                        AppConfig.Dev.logTagged("AGENDA", "mProgressBarAddRemove  GONE");
                    }
                    AppConfig.Dev.logTagged("AGENDA", "mProgressBarAddRemove  GONE");
                    onDismissed();
                    syncAgenda();
                }
                break;
            }
            case 100024:
                // A Boolean reply ends the logged-out refresh and the local session query follows,
                // for the time line under 100028 and for lists under 100019 after the host's
                // onClear; chat and check-in sources run no list query here.
                if (null != data && data instanceof Boolean) {
                    if (FILTER_VIEW_TYPE.TimeLine == filterViewType) {
                        requestAgenda(sessionsQuery, 100028);
                        break;
                    }
                    if (!FavoritesFragment.chatType.equalsIgnoreCase(sourceType) && !FavoritesFragment.checkinType.equalsIgnoreCase(sourceType)) {
                        if (listener != null)
                            listener.onClear();
                        requestAgenda(sessionsQuery, 100019);
                    }
                }
                break;
            case 100025:
                // Logged-in refresh: when isMyAgendaAvailable() is false the query follows at
                // once, an agenda not stored locally first makes a second server request under
                // 100027, and a locally stored one queries straight away.
                if (null != data && data instanceof Boolean) {
                    if (!AgendaSettings.isMyAgendaAvailable()) {
                        if (FILTER_VIEW_TYPE.TimeLine == filterViewType) {
                            requestAgenda(meetingsQuery, 100029);
                            break;
                        }
                        if (listener != null)
                            listener.onClear();
                        requestAgenda(meetingsQuery, 100026);
                        break;
                    }
                    if (!AgendaSettings.getCurrent().isStoredLocally()) {
                        loadAgendaRequest(false, 100027);
                        break;
                    }
                    if (FILTER_VIEW_TYPE.TimeLine == filterViewType) {
                        requestAgenda(meetingsQuery, 100029);
                        break;
                    }
                    requestAgenda(meetingsQuery, 100026);
                }
                break;
            case 100027:
                // After the second request the local query runs and, for lists only, the pending
                // meeting count is refreshed.
                if (FILTER_VIEW_TYPE.TimeLine == filterViewType) {
                    requestAgenda(meetingsQuery, 100029);
                    break;
                }
                if (listener != null)
                    listener.onClear();
                requestAgenda(meetingsQuery, 100026);
                updatePendingMeetings();
                break;
            default:
                break;
        }
    }

    /**
     * Places the current-time line minu minutes into the ruler and scrolls it into view; cell is
     * one hour's width, 60 minutes plus four separators. For minu 90 the line sits at 90 *
     * minutePx + 6 * separatorPx. From one hour in, the scroll target is one cell before the line,
     * computed once into nowScrollOffset and applied after 10 ms by DelayedScrollRunnable;
     * earlier, the saved position is restored and the spinner hidden here.
     */
    private void placeNowMarker(int minu, LinearLayout view) {
        int cell = (minutePx * 60) + (separatorPx * 4);
        view.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int marginStart = (minutePx * minu) + ((minu / 15) * separatorPx);
        if (nowMarkerMargin == 0) {
            nowMarkerMargin = marginStart;
        }
        params.setMargins(marginStart, FavoritesFragment.dpToPx(20), 0, 0);
        view.setLayoutParams(params);
        if (minu >= 60) {
            if (nowScrollOffset == 0) {// one time calc width for setscrollbar value
                nowScrollOffset = (minu * minutePx) + ((minu / 15) * separatorPx) - cell;
            }
            final int scrollbarInPx = nowScrollOffset;
            // A scroll already past the target is first reset to the start.
            if (timeLineScroll.getScrollX() > scrollbarInPx) {
                timeLineScroll.setScrollX(0);
            }
            timeLineScroll.postDelayed(new DelayedScrollRunnable(this, scrollbarInPx), 10);

        } else {
            hideProgress();
            timeLineScroll.scrollTo(Integer.parseInt(scrollXPosition), Integer.parseInt(scrollYPosition));
        }
    }

    /**
     * Groups records in query order into a LinkedHashMap and rebuilds sectionIndexes. Day,
     * Location, Topic, Track and MEETINGS group by the date column, TimeLine by location, and
     * Alpha by the upper-cased first letter with digits as #. Any other view type, such as search
     * without a filter, uses a single group.
     */
    private HashMap<String, List<ContentRecord>> groupByType(List<ContentRecord> dto
            , FILTER_VIEW_TYPE currentFilterViewType, int requestType) {
        sectionIndexes = new ArrayList<>();
        HashMap<String, List<ContentRecord>> grouped = new LinkedHashMap<>();
        for (int i = 0; i < dto.size(); i++) {

            ContentRecord value = dto.get(i);
            if (currentFilterViewType == FILTER_VIEW_TYPE.Day ||
                    currentFilterViewType == FILTER_VIEW_TYPE.Location ||
                    currentFilterViewType == FILTER_VIEW_TYPE.Topic ||
                    currentFilterViewType == FILTER_VIEW_TYPE.Track ||
                    currentFilterViewType == FILTER_VIEW_TYPE.TimeLine ||
                    currentFilterViewType == FILTER_VIEW_TYPE.MEETINGS) {

                String groupName = "";
                if (currentFilterViewType == FILTER_VIEW_TYPE.TimeLine) {
                    if (value.getTextOrDefault("meeting", "0").equals("1")) {
                        if (value.hasValue("location")) {
                            // Meetings are keyed NAME,meet and sessions NAME,ID, so equal names
                            // from meetings and sessions, or with different ids, stay separate
                            // groups.
                            groupName = value.getText("location").toUpperCase() + "," + "meet";
                        }
                    } else {
                        if (value.hasValue("locationname") && value.hasValue("locationid")) {
                            groupName = value.getTextOrDefault("locationname", "")
                                    .toUpperCase() + "," + value.getTextOrDefault("locationid", "");
                        } else if (value.hasValue("location")) {
                            // A free-text location whose locationid is 0 is filed under not
                            // defined.
                            if (value.hasValue("locationid") && value.getTextOrDefault("locationid", "1").equalsIgnoreCase("0"))
                                groupName = Localization.ThemeColors.getString("session_label_location_not_defined");
                            else groupName = value.getText("location").toUpperCase();
                        } else {
                            groupName = Localization.ThemeColors.getString("session_label_location_not_defined");
                        }
                    }
                } else {
                    groupName = value.getTextOrDefault("date", "00/00/0000");
                }
                if (grouped.containsKey(groupName)) {
                    List<ContentRecord> sessionsLocations = grouped.get(groupName);
                    sessionsLocations.add(value);
                } else {
                    List<ContentRecord> sessionLocations = new ArrayList<>();
                    sessionLocations.add(value);
                    grouped.put(groupName, sessionLocations);
                }
            } else if (currentFilterViewType == FILTER_VIEW_TYPE.Alpha) {
                String gn = value.getText("name");// group section index for fast scroll
                // Records with a blank name are left out of the Alpha list.
                if (gn != null && !gn.trim().isEmpty()) {
                    gn = gn.substring(0, 1).toUpperCase();
                    // For a single character the regex matches exactly a digit, so a name starting
                    // with 3 files under #.
                    if (gn.matches(".*\\d+.*")) gn = "#";
                    if (grouped.containsKey(gn)) {
                        List<ContentRecord> sessionsLocations = grouped.get(gn);
                        sessionsLocations.add(value);
                    } else {
                        List<ContentRecord> sessionLocations = new ArrayList<>();
                        sessionLocations.add(value);
                        grouped.put(gn, sessionLocations);
                        // i is the record's index in the query result, not its row position;
                        // header rows are only inserted later by buildRows.
                        AgendaRow agendaRow = new AgendaRow(i, gn, false);
                        sectionIndexes.add(agendaRow);
                    }
                }
            } else {
                String gn = "";
                // default group if suggested search selected , show as popular section
                if (requestType == 100030) {
                    gn = Localization.ThemeColors.getString("agenda_label_popular_sessions");
                }
                if (grouped.containsKey(gn)) {
                    List<ContentRecord> sessionsLocations = grouped.get(gn);
                    sessionsLocations.add(value);
                } else {
                    List<ContentRecord> sessionLocations = new ArrayList<>();
                    sessionLocations.add(value);
                    grouped.put(gn, sessionLocations);
                }
            }
        }
        if (currentFilterViewType == FILTER_VIEW_TYPE.TimeLine) { ///for timeline except not defined rest all in alphabetical order
            TreeMap<String, List<ContentRecord>> treeMap = new TreeMap<>(grouped);
            grouped.clear();
            String defined = Localization.ThemeColors.getString("session_label_location_not_defined");
            for (String key : treeMap.keySet()) {
                if (null != key && !key.equals(defined)) {
                    grouped.put(key, treeMap.get(key));
                }
            }
            if (treeMap.containsKey(defined))
                grouped.put(defined, treeMap.get(defined));
        }

        return grouped;
    }

    /**
     * Sends a removal for the session under id 100021. With a replacement record its id is
     * attached through setTitle and the spinner is shown; when the reply carries sessionIdToAdd,
     * onLoadFinished adds that session next.
     */
    @Override
    public void onItemAction(Object bas, Object myAgendaModel) {
        ContentRecord item = (ContentRecord) bas;
        ContentRecord replacement = (ContentRecord) myAgendaModel;

        List<ParcelableNameValuePair> pairs
                = new ArrayList<>();

        pairs.add(new ParcelableNameValuePair("eventid", eventId));
        pairs.add(new ParcelableNameValuePair("sessionid", item.getText("id")));
        AgendaRequestObject agendaRequestObject = new AgendaRequestObject(pairs, false);
        if (null != replacement) {
            agendaRequestObject.setTitle(replacement.getText("id"));
            showProgress();
        }
        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(100021, agendaRequestObject);
        Bundle args = new Bundle();
        args.putParcelable("agendaRequestObject",
                asyncInputOperations);
        Loader<Object> loader =
                getActivity().getSupportLoaderManager().getLoader(100021);
        if (null != loader) {
            getActivity().getSupportLoaderManager().restartLoader(100021, args, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(100021, args, this).forceLoad();
        }
    }

    /**
     * Nothing is released here; rows and the adapter keep the data from the last result.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Looks up the views of one agenda_recycle_view row for bindSessionRow; as an inner class it
     * reads the fragment's textColor for the default text color. The five track circles are the
     * track_circle layers inside each track image's LayerDrawable, recolored directly by
     * bindSessionRow.
     */
    class AgendaViewHolder {
        private View rootView;
        private TextView titleText;
        private TextView extraLineText;
        private TextView dateTimeText;
        private TextView locationText;
        private TextView speakersText;
        private ImageView starImage;
        private ImageView trackColorView1;
        private ImageView trackColorView2;
        private ImageView trackColorView3;
        private ImageView trackColorView4;
        private ImageView trackColorView5;
        private LinearLayout sessionContainer;
        private RelativeLayout locationContainer;
        private RelativeLayout speakerContainer;
        private LinearLayout tagContainer;
        private LinearLayout circleContainer;
        private View sideLine;
        private ImageView meetingImage;
        private ImageView speakerImage;
        private ImageView locationImage;
        private GradientDrawable trackCircle1;
        private GradientDrawable trackCircle2;
        private GradientDrawable trackCircle3;
        private GradientDrawable trackCircle4;
        private GradientDrawable trackCircle5;

        public AgendaViewHolder(View itemView) {
            rootView = itemView;

            titleText = (TextView) itemView.findViewById(R.id.tv_session_name);
            extraLineText = (TextView) itemView.findViewById(R.id.tv_session_premium_extra_line);
            dateTimeText = (TextView) itemView.findViewById(R.id.tv_session_date_and_time);
            locationText = (TextView) itemView.findViewById(R.id.tv_session_location);
            speakersText = (TextView) itemView.findViewById(R.id.tv_session_speakers);
            starImage = (ImageView) itemView.findViewById(R.id.image_view_star_my_agenda_timeline);
            trackColorView1 = (ImageView) itemView.findViewById(R.id.track_color1);
            trackColorView2 = (ImageView) itemView.findViewById(R.id.track_color2);
            trackColorView3 = (ImageView) itemView.findViewById(R.id.track_color3);
            trackColorView4 = (ImageView) itemView.findViewById(R.id.track_color4);
            trackColorView5 = (ImageView) itemView.findViewById(R.id.track_color5);
            sessionContainer = (LinearLayout) itemView.findViewById(R.id.linear_agenda_session);
            locationContainer = (RelativeLayout) itemView.findViewById(R.id.rel_session_location);
            speakerContainer = (RelativeLayout) itemView.findViewById(R.id.rel_session_speaker);
            tagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container);
            circleContainer = (LinearLayout) itemView.findViewById(R.id.linear_circle);
            sideLine = itemView.findViewById(R.id.side_line);
            meetingImage = (ImageView) itemView.findViewById(R.id.meeting_image);
            speakerImage = (ImageView) itemView.findViewById(R.id.iv_session_speaker);
            locationImage = (ImageView) itemView.findViewById(R.id.iv_session_location);
            ViewHelper.applyTextFont(titleText);
            ViewHelper.setTextViewColor(R.id.tv_session_name, textColor, itemView);
            ViewHelper.applyTextFont(extraLineText);
            ViewHelper.setTextViewColor(R.id.tv_session_premium_extra_line, textColor, itemView);
            ViewHelper.applyTextFont(dateTimeText);
            ViewHelper.setTextViewColor(R.id.tv_session_date_and_time, textColor, itemView);
            ViewHelper.applyTextFont(locationText);
            ViewHelper.setTextViewColor(R.id.tv_session_location, textColor, itemView);

            ViewHelper.applyTextFont(speakersText);
            ViewHelper.setTextViewColor(R.id.tv_session_speakers, textColor, itemView);

            LayerDrawable layerDrawable1 = (LayerDrawable) trackColorView1.getDrawable();
            LayerDrawable layerDrawable2 = (LayerDrawable) trackColorView2.getDrawable();
            LayerDrawable layerDrawable3 = (LayerDrawable) trackColorView3.getDrawable();
            LayerDrawable layerDrawable4 = (LayerDrawable) trackColorView4.getDrawable();
            LayerDrawable layerDrawable5 = (LayerDrawable) trackColorView5.getDrawable();

            trackCircle1 = (GradientDrawable) layerDrawable1.findDrawableByLayerId(R.id.track_circle);
            trackCircle2 = (GradientDrawable) layerDrawable2.findDrawableByLayerId(R.id.track_circle);
            trackCircle3 = (GradientDrawable) layerDrawable3.findDrawableByLayerId(R.id.track_circle);
            trackCircle4 = (GradientDrawable) layerDrawable4.findDrawableByLayerId(R.id.track_circle);
            trackCircle5 = (GradientDrawable) layerDrawable5.findDrawableByLayerId(R.id.track_circle);
        }

        /**
         * Location text and its container are shown or hidden together.
         */
        public void showLocation(String location) {
            locationContainer.setVisibility(View.VISIBLE);
            locationText.setText(location);
        }

        public void hideLocation() {
            locationContainer.setVisibility(View.GONE);
        }
    }
}
