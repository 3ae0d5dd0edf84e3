/*
 * Shows an event's agenda as one or two pages of session lists, one for all sessions and one for
 * the user's own agenda, with a switchable filter bar above them, all backed by SQL queries
 * against the local database. onCreateView reads the arguments and settings, then setupViews
 * builds the pager and picks the first filter mode through setFilterType. Each mode loads its
 * candidate values (locations, session groups, tracks or session days), chooses a selection and
 * ends with refreshPager. refreshPager notifies the pager adapter, whose getItemPosition pushes
 * the current mode, selection and position into every AgendaFragment page. Two selections are
 * kept side by side, filterName/filterId for the all-sessions page and
 * myAgendaFilterName/myAgendaFilterId for the my-agenda page, and the location and track loaders
 * copy one into the other when the same value exists in both lists.
 */
package com.melvovio.app.modules.agenda;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.agenda.horizontalcalendar.CalendarConfig;
import com.melvovio.app.modules.agenda.horizontalcalendar.HorizontalCalendar;
import com.melvovio.app.modules.agenda.horizontalcalendar.HorizontalCalendarView;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ListItem2;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.deutschepostag36783.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the callbacks of the filter adapters, the click handling for the filter bar and
 * overlay, and AgendaCallbacks, so the filter rows, the dialog and the list pages report their
 * events back here while all filter state stays in this fragment.
 */
public class AgendaFragment2 extends BaseFragment implements FilterAdapter.FilterObjectInf,
        FilterOptionAdapter.FilterNamesInf, View.OnClickListener, AgendaCallbacks {

    /**
     * Label of the current selection; onFilterSelected and setSelection compare a new choice
     * against its text to decide whether anything changed.
     */
    TextView filterNameText;
    SectionsPagerAdapter sectionsAdapter;
    /**
     * Active filter mode. It stays null until setFilterType first runs, which happens only when
     * the settings give an initial option or the screen was opened from a speaker, chat or
     * check-in screen.
     */
    FILTER_VIEW_TYPE filterType;
    TextView monthYearText;
    /**
     * True when the my-agenda list is the page being filtered; setupViews sets it for single-page
     * display types, and it decides which of the two selections the filter bar shows and updates.
     */
    boolean isMyAgenda;
    /**
     * Selection for the all-sessions page: a location id, a track id or comma-joined session group
     * ids, and in TimeLine mode the chosen day as yyyy-MM-dd; setFilterType resets it to empty on
     * every mode switch.
     */
    volatile String filterId;
    /**
     * Name paired with filterId; in TimeLine mode setSelection stores the comma-joined session
     * group ids here instead of names.
     */
    volatile String filterName;
    /**
     * Selection name for the my-agenda page. A null value means no valid my-agenda selection, and
     * callers answer it with applyLocationSelection(true) or applyTrackSelection(true) to fall
     * back to the first entry.
     */
    volatile String myAgendaFilterName;
    /**
     * Root view from onCreateView; the theme colour helpers and the calendar builder look views up
     * from it.
     */
    private View rootView3;
    private String eventId;
    private FrameLayout fragmentFrame;
    private RelativeLayout tabsRelative;
    private View tabsContainer;
    private PagerSlidingTabStrip tabStrip;
    private LinearLayout filterLayout;
    private ImageView trackColorImage;
    private GradientDrawable trackColorCircle;
    private TextView filterTypeText;
    private ImageView downArrow;
    private RecyclerView filterRecycler;
    private boolean filterListVisible;
    private View overlayView;
    private FrameLayout viewPagerFrame;
    private ViewPager viewPager;
    private HorizontalCalendarView calendarView;
    /**
     * Built once, on the first timeline setup, and reused afterwards; onFilterClicked calls it
     * directly, so it needs a timeline setup to have run first.
     */
    private HorizontalCalendar horizontalCalendar;
    private LinearLayout datesLayout;
    private TextView filterTimeLineText;
    private LinearLayout timelineFilterLayout;
    /**
     * Time zone id of the current event from the events table; when blank, onFilterClicked keeps
     * the device default.
     */
    private String timeZone;
    private String launcherId;
    private ProgressBar progressBar;
    /**
     * Ids of the menu items added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private final int filterMenuId = 8911;
    private final int searchMenuId = 8912;
    /**
     * Ids of the entries in the filter mode dialog built by showFilterOptions; their values match
     * the cases of selectFilterByIndex, not the ordinal of FILTER_VIEW_TYPE.
     */
    private int dateOptionId = 0;
    private int locationOptionId = 1;

    private int topicOptionId = 2;
    private int timelineOptionId = 3;
    private int trackOptionId = 4;
    private int alphaOptionId = 5;
    private int meetingsOptionId = 6;
    /**
     * One of FavoritesFragment's source constants when opened from check-in, chat or speaker detail,
     * otherwise null; it is passed to every AgendaFragment.
     */
    private String sourceType;
    /**
     * Today's date at midnight when loadDates finds sessions on today; hasSelectedDate records
     * that it did.
     */
    private Calendar selectedCalendar;
    private boolean hasSelectedDate;
    private ImageView emptyImage;
    private LinearLayout noContentLayout;
    private TextView oopsText;
    private TextView noContentText;
    private boolean isPreviousSpeakerDetail, isPreviousCheckIn, isPreviousChat;
    /**
     * Makes onClear's reload run at most once per fragment instance.
     */
    private boolean filterRefreshed;
    /**
     * Set by createTabFragment just before it calls createFilterFragment, which reads it; its
     * value only means something during that call.
     */
    private boolean isNameFilter;
    /**
     * One of "both", "agenda" or "myagenda" from the agenda settings; it fixes the page count and
     * whether the tab strip shows.
     */
    private String displayType = "both";
    private ContentRecord agendaSettings;
    /**
     * Overwritten from the refresh flag returned to onActivityResult; onResume refreshes the pages
     * only while it is true.
     */
    private boolean refreshOnResume = true;
    private String speakerId;
    private MenuItem searchMenuItem;
    private MenuItem filterMenuItem;
    /**
     * Candidate locations for each page, each entry with locationid and locationname; the loaders
     * build a new list each time and swap it in.
     */
    private ArrayList<ContentRecord> myAgendaLocations = new ArrayList<>();
    private ArrayList<ContentRecord> locations = new ArrayList<>();
    /**
     * Candidate tracks for each page, each entry with id, name and color; the "track not defined"
     * entry has a colour but no id.
     */
    private ArrayList<ContentRecord> myAgendaTracks = new ArrayList<>();
    private ArrayList<ContentRecord> tracks = new ArrayList<>();
    private volatile String myAgendaFilterId;
    /**
     * Position values from onSessionChanged, forwarded to every page as posx and posy on each
     * refresh.
     */
    private String posX;
    private String posY;

    public AgendaFragment2() {

    }

    /**
     * Closes the dropdown and overlay when open. In TimeLine mode the pages refresh only at this
     * point, so group choices made in the open list take effect when it closes.
     */
    final void hideFilterList() {
        if (filterListVisible) {
            filterListVisible = false;
            filterRecycler.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                refreshPager();
            }
        }
    }

    /**
     * Binds every view and the click listeners and applies theme strings, colours and fonts. It
     * must run before setupViews, which uses these references.
     */
    private void initViews(View rootView) {
        fragmentFrame = rootView.findViewById(R.id.frame_for_fragment);
        tabsRelative = rootView.findViewById(R.id.rel_tabs);
        View line = rootView.findViewById(R.id.line);
        line.setBackgroundColor(ThemeColors.getColor("cellSeparator"));
        filterLayout = rootView.findViewById(R.id.linear_layout_Filter);
        filterTypeText = rootView.findViewById(R.id.tv_filter_type);
        filterNameText = rootView.findViewById(R.id.tv_filter_name);
        trackColorImage = rootView.findViewById(R.id.track_color);
        filterRecycler = rootView.findViewById(R.id.recycle_view_filters);
        tabStrip = rootView.findViewById(R.id.tabs_pager);
        viewPagerFrame = rootView.findViewById(R.id.frame_view_pager);
        downArrow = rootView.findViewById(R.id.iv_down_arrow);
        viewPager = rootView.findViewById(R.id.pager);
        overlayView = rootView.findViewById(R.id.view_over);
        progressBar = rootView.findViewById(R.id.pb_loading);
        datesLayout = rootView.findViewById(R.id.linear_dates);
        monthYearText = rootView.findViewById(R.id.text_month_year);
        calendarView = rootView.findViewById(R.id.calendarView);
        filterTimeLineText = rootView.findViewById(R.id.text_view_filter_time_line);
        timelineFilterLayout = rootView.findViewById(R.id.linear_filter_time_line);
        emptyImage = rootView.findViewById(R.id.image_view_empty_content);
        noContentLayout = rootView.findViewById(R.id.linear_layout_no_content);
        oopsText = rootView.findViewById(R.id.text_view_oops);
        noContentText = rootView.findViewById(R.id.text_view_no_content_available);


        overlayView.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        filterTimeLineText.setOnClickListener(this);
        filterTimeLineText.setText(ThemeColors.getString("session_action_filter"));
        ViewHelper.setTextViewColor(R.id.tv_content_not_available, ThemeColors.getColor("textcolor"), rootView);
        noContentText.setText(ThemeColors.getString("empty_label_nothing_found"));
        oopsText.setText(ThemeColors.getString("empty_label_oops"));

        ViewHelper.applyTextFont(oopsText);
        ViewHelper.applyTextFont(noContentText);
        ViewHelper.setTextViewColor(R.id.text_view_oops, ThemeColors.getColor("textcolor"), rootView);
        ViewHelper.setTextViewColor(R.id.text_view_no_content_available, ThemeColors.getColor("textcolor"), rootView);
        // The track colour image is a layer list whose track_circle layer is a GradientDrawable;
        // keeping that layer lets updateTrackFilterView and onFilterSelected recolour the dot
        // without replacing the image.
        LayerDrawable layerDrawable = (LayerDrawable) trackColorImage.getDrawable();
        trackColorCircle = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.track_circle);

        ViewHelper.applyTextFont(filterTimeLineText);
        ViewHelper.setTextViewColor(R.id.text_month_year, ThemeColors.getColor("navigationColor"), rootView);
        monthYearText.setAlpha(0.3f);
        ViewHelper.applyTextFont(monthYearText);
        // Also gives the filter list its vertical layout manager and divider before any mode has
        // loaded.
        setupDividers();
    }

    /**
     * Decides the display type and page layout, installs the pager and chooses the first filter
     * mode. Coming from a speaker detail, chat or check-in screen forces the plain agenda and date
     * mode; otherwise the initialfilteroption setting picks the mode, matched ignoring case, with
     * unknown values falling back to Day.
     */
    private void setupViews(View rootView) {
        noContentLayout.setVisibility(View.GONE);
        if (agendaSettings != null) {
            displayType = agendaSettings.getText("displaytype");
        }
        if (isPreviousSpeakerDetail) {
            displayType = "agenda";
        }
        if (isPreviousChat) {
            displayType = "agenda";
        }
        if (isPreviousCheckIn) {
            displayType = "agenda";
        }


        // The adapter reads this fragment's displayType field, so every override of displayType
        // has to happen above this line.
        sectionsAdapter = new SectionsPagerAdapter(getChildFragmentManager(), displayType);
        // Setting null first makes the pager drop the pages of any previous adapter before the new
        // one is attached.
        viewPager.setAdapter(null);
        viewPager.setAdapter(sectionsAdapter);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        tabsContainer = rootView.findViewById(R.id.tabscontainer);
        tabStrip.styleTab(getHostActivity(), tabsContainer);

        tabsContainer.setVisibility(View.VISIBLE);

        // With no display type and no my-agenda feature there is nothing to show, so the tabs
        // hide, the empty layout appears and no filter mode is chosen.
        if (displayType == null) {
            if (!AgendaSettings.isMyAgendaAvailable()) {
                tabsContainer.setVisibility(View.GONE);
                showNoContent(true);
                return;
            }
            displayType = "both";
        }
        // The tabs are only shown when both the agenda and the my agenda are displayed
        if (displayType != null) {
            if (displayType.equalsIgnoreCase("both")) {
                tabsContainer.setVisibility(View.VISIBLE);
            } else {
                tabsContainer.setVisibility(View.GONE);
                if (displayType.equalsIgnoreCase("agenda")) {
                    isMyAgenda = false;
                } else if (displayType.equalsIgnoreCase("myagenda")) {
                    isMyAgenda = true;
                }
            }
        }

        // Page changes are handled by AgendaPageChangeListener, which receives this fragment.
        viewPager.addOnPageChangeListener(new AgendaPageChangeListener(this));

        // Both location lists are filled up front, but only when the event has sessions with
        // locations; otherwise they keep whatever they held.
        if (hasLocations()) {
            loadLocationsFromSessions();
            loadMyAgendaLocations();
        }
        // Screens opened from another feature always start in date mode regardless of the
        // settings.
        if (isPreviousSpeakerDetail || isPreviousChat || isPreviousCheckIn) {
            setFilterType(FILTER_VIEW_TYPE.Day);

        } else {
            // An absent initialfilteroption sets no mode here, leaving filterType null.
            String initial_option = agendaSettings.getText("initialfilteroption");
            if (initial_option != null) {
                if (initial_option.equalsIgnoreCase("AGENDA_FILTER_BYDATE")) {
                    setFilterType(FILTER_VIEW_TYPE.Day);
                } else if (initial_option.equalsIgnoreCase("AGENDA_FILTER_BYALPHA")) {
                    setFilterType(FILTER_VIEW_TYPE.Alpha);
                } else if (initial_option.equalsIgnoreCase("AGENDA_FILTER_BYLOCATION")) {
                    setFilterType(FILTER_VIEW_TYPE.Location);
                } else if (initial_option.equalsIgnoreCase("AGENDA_FILTER_TIMELINE")) {
                    setFilterType(FILTER_VIEW_TYPE.TimeLine);
                } else if (initial_option.equalsIgnoreCase("AGENDA_FILTER_BYTOPIC")) {
                    setFilterType(FILTER_VIEW_TYPE.Topic);
                } else if (initial_option.equalsIgnoreCase("AGENDA_FILTER_BYTRACK")) {
                    setFilterType(FILTER_VIEW_TYPE.Track);

                } else {
                    setFilterType(FILTER_VIEW_TYPE.Day);
                }
            }
            // Writes the black resource colour, as "#" plus its ARGB hex digits, into every track
            // whose colour is empty or the literal text 'null', so later Color.parseColor calls on
            // track colours get a hex string; any failure here is ignored.
            try {
                ContentValues cv = new ContentValues();
                cv.put("color", "#" + Integer.toHexString(getHostActivity().getResources().getColor(R.color.black)));
                DatabaseHelper.updateWhere("tracks", cv, "NULLIF(tracks.color, '') IS NULL OR tracks.color like 'null' ");

            } catch (Exception ignored) {

            }


        }
    }

    /**
     * Turns a filter dialog option id into a mode; each case matches one of dateOptionId through
     * meetingsOptionId, and other values do nothing.
     */
    void selectFilterByIndex(int val) {
        switch (val) {
            case 0:
                setFilterType(FILTER_VIEW_TYPE.Day);
                return;
            case 1:
                setFilterType(FILTER_VIEW_TYPE.Location);
                return;
            case 2:
                setFilterType(FILTER_VIEW_TYPE.Topic);
                return;
            case 3:
                setFilterType(FILTER_VIEW_TYPE.TimeLine);
                return;
            case 4:
                setFilterType(FILTER_VIEW_TYPE.Track);
                return;
            case 5:
                setFilterType(FILTER_VIEW_TYPE.Alpha);
                return;
            case 6:
                setFilterType(FILTER_VIEW_TYPE.MEETINGS);
                return;
        }

    }

    /**
     * Position 0 builds the all-sessions list and 1 the my-agenda list; any other position yields
     * null.
     */
    private Fragment createTabFragment(int position) {

        switch (position) {
            case 0:
                isNameFilter = false;
                return createFilterFragment();
            case 1:
                isNameFilter = true;
                return createFilterFragment();


        }
        return null;
    }

    /**
     * Copies the my-agenda location into the all-sessions selection when that id also appears in
     * locations, and otherwise falls back to the first location. With useLocalId false neither
     * branch changes anything.
     */
    final void selectMyAgendaLocation(boolean useLocalId) {
        ContentRecord cr = new ContentRecord();
        cr.put("locationname", myAgendaFilterName);
        cr.put("locationid", myAgendaFilterId);
        boolean isFilterExistInLocationsList = false;
        // Streams need API 24; below it a loop does the lookup, comparing ids ignoring case and
        // also requiring the my-agenda page to be active.
        if (Build.VERSION.SDK_INT < 24) {
            for (ContentRecord record : locations) {
                if (useLocalId && isMyAgenda && record.getTextOrDefault("locationid", "").equalsIgnoreCase(myAgendaFilterId)) {

                    isFilterExistInLocationsList = true;
                    filterName = record.getTextOrDefault("locationname", "");
                    filterId = record.getTextOrDefault("locationid", "");
                    filterNameText.setText(myAgendaFilterName);
                    break;
                }
            }
        } else {
            // The record built above holds the my-agenda name and id, so a match copies exactly
            // those values into filterName and filterId.
            if (useLocalId && locations.size() > 0) {
                if (locations.stream().filter(t -> t.getTextOrDefault("locationid", "").equals(
                        myAgendaFilterId)).findFirst().isPresent()) {
                    isFilterExistInLocationsList = true;
                    filterName = cr.getTextOrDefault("locationname", "");
                    filterId = cr.getTextOrDefault("locationid", "");
                    filterNameText.setText(myAgendaFilterName);
                }
            }
        }


        // Fallback when no match was found: the first location becomes the all-sessions selection,
        // e.g. a my-agenda meeting location that no session uses.
        if (!isFilterExistInLocationsList) {
            if (useLocalId && locations.size() > 0) {
                filterName = locations.get(0).getText("locationname");
                filterId = locations.get(0).getText("locationid");
            }
        }

    }

    /**
     * Reverse of selectMyAgendaLocation: when the all-sessions location id also appears in
     * myAgendaLocations it becomes the my-agenda selection, and otherwise myAgendaFilterName
     * becomes null so callers can pick the first my-agenda location.
     */
    private void selectLocation(boolean useLocalId) {
        ContentRecord cr = new ContentRecord();
        cr.put("locationname", filterName);
        cr.put("locationid", filterId);
        boolean isFilterExistInMyAgendaLocationsList = false;
        // Below API 24 the lookup loops and compares ignoring case; from API 24 it uses a stream
        // with exact comparison.
        if (Build.VERSION.SDK_INT < 24) {
            for (ContentRecord record : myAgendaLocations) {
                if (record.getTextOrDefault("locationid", "").equalsIgnoreCase(filterId)) {

                    myAgendaFilterName = record.getTextOrDefault("locationname", "");
                    myAgendaFilterId = record.getTextOrDefault("locationid", "");
                    filterNameText.setText(filterName);

                    if (record.getTextOrDefault("locationid", "").equalsIgnoreCase(myAgendaFilterId)) {
                        isFilterExistInMyAgendaLocationsList = true;
                    }
                    break;
                }
            }
        } else {
            if (myAgendaLocations.size() > 0) {
                if (myAgendaLocations.stream().filter(t -> t.getTextOrDefault("locationid", "").equals(
                        filterId)).findFirst().isPresent()) {
                    myAgendaFilterName = cr.getTextOrDefault("locationname", "");
                    myAgendaFilterId = cr.getTextOrDefault("locationid", "");
                    filterNameText.setText(filterName);
                    if (myAgendaLocations.size() > 0) {
                        if (myAgendaLocations.stream().filter(t -> t.getTextOrDefault("locationid", "").equals(
                                myAgendaFilterId)).findFirst().isPresent()) {
                            isFilterExistInMyAgendaLocationsList = true;
                        }
                    }
                }
            }
        }

        // The null is the signal setFilterType and onActivityResult test for before calling
        // applyLocationSelection(true).
        if (!isFilterExistInMyAgendaLocationsList) {
            myAgendaFilterName = null;
        }

    }

    /**
     * Reloads both track lists; the my-agenda load runs second, so its name matching sees the
     * filterName that loadTracks may just have set.
     */
    private void reloadTracks(boolean useLocalId) {
        loadTracks(useLocalId, isMyAgenda);
        loadMyAgendaTracks(useLocalId, isMyAgenda);
    }

    /**
     * Always hides the spinner, and hides the month header outside TimeLine mode. The empty layout
     * is only ever shown here, never hidden; setupViews hides it at its start.
     */
    private void showNoContent(boolean show) {
        progressBar.setVisibility(View.GONE);
        if (filterType != FILTER_VIEW_TYPE.TimeLine) {
            monthYearText.setVisibility(View.GONE);
        }
        if (show) {
            noContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the launcherid argument when present, otherwise looks up the launcher of module type
     * "107" for the current event; the id tags every analytics call.
     */
    private String getLauncherId() {
        String launcherId = getArguments().getString("launcherid", "");
        if (StringUtils.isBlank(launcherId)) {
            return LauncherUtil.getLauncherIdByModuleType("107", EventSession.getInstance().getEventId());
        }

        return launcherId;
    }

    /**
     * Loads the session groups used by the event's sessions into a horizontal filter list and
     * preselects all of them. Groups with a blank name fold into one "not defined" entry placed
     * last, keeping the id of the last such row. When there are none but the user has confirmed
     * meetings and my agenda is available, the entry is still added, without an id. An empty
     * result hides the filter bar.
     */
    private void loadSessionGroups(boolean useLocalIds) {
        String id = "id";
        String name = "name";
        LinkedHashMap<String, String> groups = new LinkedHashMap<>();
        // Groups by the session's group id so each group appears once, ordered by numeric
        // order_value descending and then by name ignoring case.
        Cursor c = DatabaseHelper.getDatabase().rawQuery("Select " +
                "sessiongroups." + id + "," + "sessiongroups." + name + ",sessiongroups.order_value,"
                + "sessions.sessiongroupid" + "  FROM " + "sessions"
                + "  LEFT OUTER JOIN " + "sessiongroups" + " ON sessiongroups.id == sessions.sessiongroupid" + " WHERE " +
                "sessiongroups.eventid == '" + eventId + "' "
                + " GROUP BY sessions." + "sessiongroupid" + " order by "
                + "sessiongroups.order_value+0" + " DESC," + "sessiongroups." + name + " COLLATE NOCASE " + "ASC" + " ", null);
        ArrayList<ContentRecord> sessionLists = new ArrayList<>();
        ContentRecord cr1 = new ContentRecord();
        // Shared by all blank-name rows: each one overwrites the id, so only the last blank row's
        // id survives.
        boolean isNull = false;
        if (c != null) {
            if (c.moveToNext()) {
                do {
                    ContentRecord contentRecord = new ContentRecord(c);
                    if (StringUtils.isBlank(contentRecord.getText(name))) {
                        isNull = true;
                        cr1.values.put(id, contentRecord.getText(id));
                        cr1.values.put(name, ThemeColors.getString("session_label_sessiongroup_not_defined"));
                    } else {
                        groups.put(contentRecord.getText(id), contentRecord.getText(name));
                        sessionLists.add(contentRecord);
                    }
                } while (c.moveToNext());
            }
            c.close();
            // The placeholder is added after the loop so it always comes last, both in the list
            // and in the comma-joined selection.
            if (isNull) {
                sessionLists.add(cr1);
                groups.put(cr1.getText(id), cr1.getText(name));
            } else {
                if (AgendaSettings.hasConfirmedMeetings(getHostActivity()) && AgendaSettings.isMyAgendaAvailable()) {

                    sessionLists.add(cr1);
                    cr1.values.put("name", ThemeColors.getString("session_label_sessiongroup_not_defined"));
                    groups.put(cr1.getText(id), cr1.getText(name));
                }
            }
            // No groups means nothing to filter on, so the bar hides and no adapter is set.
            if (groups.size() == 0) {
                filterLayout.setVisibility(View.GONE);
                return;
            }
            filterLayout.setVisibility(View.VISIBLE);
            downArrow.setVisibility(View.VISIBLE);
            // Preselects every group; e.g. groups {3: Talks, 7: Labs} give filterName "Talks,Labs"
            // and filterId "3,7".
            setSelection(groups, useLocalIds);
            // A horizontal layout manager replaces the vertical one installed by setupDividers, so
            // the groups lay out sideways.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false);
            filterRecycler.setLayoutManager(linearLayoutManager);
            filterRecycler.setBackgroundColor(Color.parseColor("#F4F6F8"));
            filterRecycler.setClipToPadding(false);
            filterRecycler.setPadding(15, 0, 0, 0);
            filterRecycler.setAdapter(null);
            FilterOptionAdapter filterAdapter = new FilterOptionAdapter(sessionLists, this, filterType);
            filterRecycler.setAdapter(filterAdapter);

        }
    }

    /**
     * Returns one Calendar per distinct session day in query order. The query depends on the
     * display type and on whether my agenda is available: all non-meeting sessions, the
     * registrant's my-agenda sessions, and in both my-agenda cases also the attendee's confirmed
     * meetings. Rows with a zero start or end date are skipped. A day equal to today sets
     * hasSelectedDate and selectedCalendar.
     */
    private ArrayList<Calendar> loadDates() {
        // One pattern both parses each startdate and formats today, so equal formatted strings
        // mean the same day; the year prints in full, the month without padding and the day with
        // two digits.
        String dateFormatForInput = "yyy-M-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatForInput);
        // Formatted in the device time zone, the same zone the session dates are parsed in.
        String todayDate = dateFormat.format(new Date());
        ArrayList<Calendar> sessionDates = new ArrayList<>();
        String sessionPlusMyAgendaSql = "";
        // Meeting rows come from the meetings table joined to persprog, only for statuses ending
        // in "onfirmed" and only for the current attendee.
        if (AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("both") && AgendaSettings.isMyAgendaAvailable()) {
            sessionPlusMyAgendaSql = "Select distinct date(startdate) as startdate,starttime,endtime from sessions where meeting='0'" +
                    " AND sessions.eventid= '" + eventId + "'" +
                    " AND sessions.startdate  NOT like '0000-00-00%'" +
                    " AND sessions.enddate  NOT like '0000-00-00%' " +
                    " AND date(sessions.startdate) IS NOT NULL " +
                    " UNION " + "Select distinct date(startdate) as startdate,starttime,endtime from meetings " +
                    " JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE" +
                    " '%onfirmed' AND persprog.attendeeid =='" + ModuleFlags.UserSession.getAttendeeId(getHostActivity()) + "' ORDER BY startdate,starttime " + "\n";

        } else if (AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("myagenda") && AgendaSettings.isMyAgendaAvailable()) {

            // My-agenda sessions are those joined to the myagenda table for the current
            // registrant.
            sessionPlusMyAgendaSql = " Select distinct date(startdate) as startdate,starttime,endtime from sessions" +
                    " JOIN myagenda ON sessions.id=myagenda.sessionid  where  myagenda.registrantid='" + FavoritesFragment.getRegistrantId() + "'" +
                    " AND sessions.meeting='0' AND sessions.eventid= '" + eventId
                    + "'" + " AND sessions.startdate  NOT like '0000-00-00%' AND sessions.enddate  NOT like '0000-00-00%'" +
                    "  AND date(sessions.startdate) IS NOT NULL " +

                    " UNION " + "Select distinct date(startdate) as startdate,starttime,endtime from meetings " +
                    " JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE" +
                    " '%onfirmed' AND persprog.attendeeid =='" + ModuleFlags.UserSession.getAttendeeId(getHostActivity()) + "' ORDER BY startdate,starttime " + "\n";

        } else if (AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("agenda") || AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("both")) {

            // Used for the plain agenda, and for "both" when the my-agenda feature is unavailable.
            sessionPlusMyAgendaSql = "Select distinct date(startdate) as startdate,starttime,endtime from sessions where meeting='0'" +
                    " AND eventid= '" + eventId + "'" + " AND sessions.startdate  NOT like '0000-00-00%'AND sessions.enddate  NOT like '0000-00-00%'" + "  AND date(sessions.startdate) IS NOT NULL" +
                    " ORDER BY startdate,starttime " + "  ";
        } else if (AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("myagenda")) {
            sessionPlusMyAgendaSql = " Select distinct date(startdate) as startdate,starttime,endtime from sessions" +
                    " JOIN myagenda ON sessions.id=myagenda.sessionid  where  myagenda.registrantid" +
                    "='" + FavoritesFragment.getRegistrantId() + "' AND sessions.meeting='0'" + " AND sessions.eventid= '" + eventId + "'" +
                    " AND sessions.startdate  NOT like '0000-00-00%'" + "AND sessions.enddate  NOT like '0000-00-00%'" +
                    "  AND date(sessions.startdate) IS NOT NULL";

        }

        Cursor c = DatabaseHelper.getDatabase().rawQuery(sessionPlusMyAgendaSql, null);

        Date date = null;
        SimpleDateFormat simpleDateFormat = null;

        if (c != null) {
            if (c.moveToNext()) {
                do {
                    ContentRecord contentRecord = new ContentRecord(c);
                    String sessionDate = contentRecord.getText("startdate");

                    simpleDateFormat = new SimpleDateFormat(dateFormatForInput);
                    try {
                        date = simpleDateFormat.parse(sessionDate);
                    } catch (Exception e) {
                        // A row without a readable date (a meeting's missing or zero date) is skipped.
                        AppConfig.Dev.log("AgendaFragment : getSessionAndMeetingDates() : " + e.getMessage());
                        continue;
                    }
                    // Reformatting puts every date in the same form as todayDate, e.g. a stored
                    // month "03" becomes "3" on both sides, so the string comparison below works.
                    String sessionDateString = simpleDateFormat.format(date);
                    if (todayDate.equals(sessionDateString)) {
                        hasSelectedDate = true;
                        selectedCalendar = null;
                        selectedCalendar = Calendar.getInstance();
                        selectedCalendar.setTime(date);
                    }

                    // Each parsed date sits at midnight, so Calendars for the same day compare
                    // equal and the several rows a day can have, one per start and end time,
                    // collapse into one entry.
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(date);
                    if (!sessionDates.contains(c1)) {
                        sessionDates.add(c1);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return sessionDates;

    }

    /**
     * Rebuilds the all-sessions location list, then mirrors the my-agenda selection into it.
     */
    final void refreshLocationsAndSelect(boolean useLocalId) {
        loadLocationsFromSessions();
        selectMyAgendaLocation(useLocalId);
    }

    /**
     * Fills locations with the distinct named locations of top-level non-meeting sessions that
     * have real start and end dates, ordered by numeric sortorder descending and then by name. A
     * "location not defined" entry is appended when some such session has no location.
     */
    private void loadLocationsFromSessions() {
        String sessionPlusMyAgendaSql = "Select  locationid,locationname COLLATE NOCASE as  locationname from (Select DISTINCT "
                + " sessions.locationid AS locationid, locations.name AS locationname,locations.sortorder from sessions"
                + " JOIN locations ON sessions.locationid = locations.id WHERE sessions.eventid  =='" + eventId
                + "' AND  NULLIF(sessions.locationid, '') IS NOT NULL AND  NULLIF(locations.name, '') IS NOT NULL AND "
                + "  sessions.meeting != '1' AND  (sessions.parentid = 0 OR sessions.parentid IS NULL) AND"
                + " sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00')"
                + " ORDER BY  sortorder+0 desc,locationname ASC";


        Cursor c = DatabaseHelper.getDatabase().rawQuery(sessionPlusMyAgendaSql, null);
        ArrayList<ContentRecord> locationRecord = new ArrayList<>();
        ContentRecord c1 = new ContentRecord();
        if (c != null) {
            if (c.moveToNext()) {
                do {
                    locationRecord.add(new ContentRecord(c));
                } while (c.moveToNext());
            }
            c.close();
        }


        // Same query, but matching the sessions without a location
        sessionPlusMyAgendaSql = sessionPlusMyAgendaSql.replace("JOIN locations", "LEFT JOIN locations")
                .replace("NOT", "")
                .replace(" NULLIF(sessions.locationid, '') IS  NULL",
                        "(NULLIF(sessions.locationid, '') IS  NULL OR sessions.locationid='0')");
        // Runs the rewritten query: removing every NOT turns each IS NOT NULL into "IS  NULL" with
        // two spaces, which the third replace widens to also match location id '0', while the LEFT
        // JOIN keeps sessions without a matching location row. Any row at all adds the
        // placeholder.
        c = DatabaseHelper.getDatabase().rawQuery(sessionPlusMyAgendaSql, null);

        if (c != null) {
            if (c.moveToNext()) {
                c1.values.put("locationname", ThemeColors.getString("session_label_location_not_defined"));
                // The placeholder's id is the localized label followed by "id"; the selection
                // methods match it like any other location id.
                c1.values.put("locationid", ThemeColors.getString("session_label_location_not_defined") + "id");
                locationRecord.add(c1);
            }
            c.close();
        }

        // The field is repointed to the new list, so adapters built earlier keep the old, now
        // emptied, list until rebuilt.
        locations.clear();
        locations = locationRecord;
    }

    /**
     * Selects the first entry of each list. With useLocalId true only the my-agenda selection
     * changes and the label updates only on the my-agenda page; with false both selections reset
     * and the label follows the active page.
     */
    final void applyLocationSelection(boolean useLocalId) {
        if (useLocalId) {
            if (myAgendaLocations.size() > 0) {
                myAgendaFilterName = myAgendaLocations.get(0).getText("locationname");
                myAgendaFilterId = myAgendaLocations.get(0).getText("locationid");
            }
            if (isMyAgenda) {

                filterNameText.setText(myAgendaFilterName);
            }

        } else {
            // An empty list leaves the previous all-sessions selection as it was.
            if (locations.size() > 0) {
                filterName = locations.get(0).getText("locationname");
                filterId = locations.get(0).getText("locationid");

            }
            if (myAgendaLocations.size() > 0) {
                myAgendaFilterName = myAgendaLocations.get(0).getText("locationname");
                myAgendaFilterId = myAgendaLocations.get(0).getText("locationid");

            }
            if (isMyAgenda) {

                filterNameText.setText(myAgendaFilterName);
            } else {

                filterNameText.setText(filterName);
            }
        }
    }

    /**
     * Fills myAgendaLocations from sessions in the myagenda table that have named locations and
     * real dates. When my agenda is available it also unions the trimmed free-text locations of
     * the attendee's confirmed meetings, using the text as both id and name and grouping them
     * ignoring case. The "not defined" entry follows the same rewrite as
     * loadLocationsFromSessions.
     */
    private void loadMyAgendaLocations() {
        String sessionPlusMyAgendaSql = "";
        if (AgendaSettings.isMyAgendaAvailable()) {
            // Meetings are read from the sessions table under the alias meetings and joined to
            // persprog for confirmed statuses of the current attendee.
            sessionPlusMyAgendaSql = "Select  locationid,locationname COLLATE NOCASE as  locationname from (Select DISTINCT  sessions.locationid AS locationid,"
                    + " locations.name AS locationname, locations.sortorder from sessions JOIN myagenda ON sessions.id=myagenda.sessionid"
                    + " JOIN locations ON sessions.locationid=locations.id WHERE sessions.eventid  =='" + eventId
                    + "' AND NULLIF(sessions.locationid, '') IS NOT NULL AND  NULLIF(locations.name, '') IS NOT NULL AND sessions.meeting = '0'"
                    + " AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00'UNION Select DISTINCT"
                    + " TRIM(meetings.location) AS locationid, TRIM(meetings.location) AS locationname,Null AS sortorder from sessions meetings"
                    + " JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE '%onfirmed' AND persprog.attendeeid =='"
                    + ModuleFlags.UserSession.getAttendeeId(getHostActivity()) + "' WHERE meetings.eventid  =='" + eventId
                    + "' AND NULLIF(meetings.location, '') IS NOT NULL GROUP BY locationname COLLATE NOCASE ORDER BY locationid desc ,locationname DESC)"
                    + " ORDER BY sortorder+0 DESC ,locationname ASC";
        } else {
            sessionPlusMyAgendaSql = "Select  locationid,locationname COLLATE NOCASE as  locationname from (Select DISTINCT  sessions.locationid AS locationid,"
                    + " locations.name AS locationname,locations.sortorder from sessions JOIN myagenda ON sessions.id=myagenda.sessionid"
                    + " JOIN locations ON sessions.locationid = locations.id WHERE sessions.eventid  =='" + eventId
                    + "' AND NULLIF(sessions.locationid, '') IS NOT NULL AND  NULLIF(locations.name, '') IS NOT NULL AND sessions.meeting = '0'"
                    + " AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00'ORDER BY locationid desc ,locationname DESC)"
                    + " ORDER BY sortorder+0 DESC ,locationname ASC";
        }

        Cursor c = DatabaseHelper.getDatabase().rawQuery(sessionPlusMyAgendaSql, null);
        ArrayList<ContentRecord> location = new ArrayList<>();
        ContentRecord c1 = new ContentRecord();
        if (c != null) {
            if (c.moveToNext()) {
                do {
                    location.add(new ContentRecord(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        // Same query, but matching the sessions without a location
        sessionPlusMyAgendaSql = sessionPlusMyAgendaSql.replace("JOIN locations", "LEFT JOIN locations")
                .replace("NOT", "")
                .replace(" NULLIF(sessions.locationid, '') IS  NULL",
                        "(NULLIF(sessions.locationid, '') IS  NULL OR sessions.locationid='0')");
        c = DatabaseHelper.getDatabase().rawQuery(sessionPlusMyAgendaSql, null);
        if (c != null) {
            if (c.moveToNext()) {
                // Same placeholder record as in the all-sessions list, so both lists share its id
                // and the mirroring methods can match it.
                c1.values.put("locationname", ThemeColors.getString("session_label_location_not_defined"));
                c1.values.put("locationid", ThemeColors.getString("session_label_location_not_defined") + "id");
                location.add(c1);
            }
            c.close();
        }

        myAgendaLocations.clear();
        myAgendaLocations = location;

    }

    /**
     * Loads myAgendaLocations exactly as loadMyAgendaLocations does, then calls selectLocation so
     * the my-agenda selection follows the all-sessions one.
     */
    final void reloadLocations(boolean useLocalId) {
        String sessionPlusMyAgendaSql = "";
        if (AgendaSettings.isMyAgendaAvailable()) {
            sessionPlusMyAgendaSql = "Select  locationid,locationname COLLATE NOCASE as  locationname from (Select DISTINCT  sessions.locationid AS locationid,"
                    + " locations.name AS locationname, locations.sortorder from sessions JOIN myagenda ON sessions.id=myagenda.sessionid"
                    + " JOIN locations ON sessions.locationid=locations.id WHERE sessions.eventid  =='" + eventId
                    + "' AND NULLIF(sessions.locationid, '') IS NOT NULL AND  NULLIF(locations.name, '') IS NOT NULL AND sessions.meeting = '0'"
                    + " AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00'UNION Select DISTINCT"
                    + " TRIM(meetings.location) AS locationid, TRIM(meetings.location) AS locationname,Null AS sortorder from sessions meetings"
                    + " JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE '%onfirmed' AND persprog.attendeeid =='"
                    + ModuleFlags.UserSession.getAttendeeId(getHostActivity()) + "' WHERE meetings.eventid  =='" + eventId
                    + "' AND NULLIF(meetings.location, '') IS NOT NULL GROUP BY locationname COLLATE NOCASE ORDER BY locationid desc ,locationname DESC)"
                    + " ORDER BY sortorder+0 DESC ,locationname ASC";

        } else {
            sessionPlusMyAgendaSql = "Select  locationid,locationname COLLATE NOCASE as  locationname from (Select DISTINCT  sessions.locationid AS locationid,"
                    + " locations.name AS locationname,locations.sortorder from sessions JOIN myagenda ON sessions.id=myagenda.sessionid"
                    + " JOIN locations ON sessions.locationid = locations.id WHERE sessions.eventid  =='" + eventId
                    + "' AND NULLIF(sessions.locationid, '') IS NOT NULL AND  NULLIF(locations.name, '') IS NOT NULL AND sessions.meeting = '0'"
                    + " AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00'ORDER BY locationid desc ,locationname DESC)"
                    + " ORDER BY sortorder+0 DESC ,locationname ASC";
        }
        Cursor c = DatabaseHelper.getDatabase().rawQuery(sessionPlusMyAgendaSql, null);
        ArrayList<ContentRecord> location = new ArrayList<>();
        ContentRecord c1 = new ContentRecord();
        if (c != null) {
            if (c.moveToNext()) {
                do {
                    location.add(new ContentRecord(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        // Same query, but matching the sessions without a location
        sessionPlusMyAgendaSql = sessionPlusMyAgendaSql.replace("JOIN locations", "LEFT JOIN locations")
                .replace("NOT", "")
                .replace(" NULLIF(sessions.locationid, '') IS  NULL",
                        "(NULLIF(sessions.locationid, '') IS  NULL OR sessions.locationid='0')");
        c = DatabaseHelper.getDatabase().rawQuery(sessionPlusMyAgendaSql, null);
        if (c != null) {
            if (c.moveToNext()) {
                c1.values.put("locationname", ThemeColors.getString("session_label_location_not_defined"));
                c1.values.put("locationid", ThemeColors.getString("session_label_location_not_defined") + "id");
                location.add(c1);
            }
            c.close();
        }
        myAgendaLocations.clear();
        myAgendaLocations = location;

        selectLocation(useLocalId);
    }

    /**
     * Tells whether any location values exist, so Location mode is offered and preloaded only
     * then. For both and myagenda it also counts the locations of the attendee's confirmed
     * meetings; here a session location counts even without a name or dates.
     */
    private boolean hasLocations() {
        String tabNameSql;
        if (AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("both") || AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("myagenda")) {
            tabNameSql = "Select  locationid,locationname COLLATE NOCASE as  locationname from (Select DISTINCT  sessions.locationid AS locationid,"
                    + " locations.name AS locationname,locations.sortorder from sessions LEFT OUTER  JOIN locations ON sessions.locationid=locations.id"
                    + " WHERE sessions.eventid  =='" + eventId + "' \nAND  NULLIF(sessions.locationid, '') IS NOT NULL AND sessions.meeting = '0'"
                    + " UNION Select DISTINCT meetings.location AS locationid,meetings.location AS locationname,Null AS sortorder from sessions meetings"
                    + " JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE '%onfirmed' AND persprog.attendeeid =='"
                    + ModuleFlags.UserSession.getAttendeeId(getHostActivity()) + "' WHERE meetings.eventid  =='" + eventId
                    + "' AND NULLIF(meetings.location, '') IS NOT NULL AND meetings.meeting = '1' ORDER BY locationid desc ,locationname DESC)"
                    + " GROUP BY locationname COLLATE NOCASE ORDER BY sortorder+0 DESC ,locationname ASC";
        } else {
            tabNameSql = "Select  locationid,locationname COLLATE NOCASE as  locationname from (Select DISTINCT  sessions.locationid AS locationid,"
                    + " locations.name AS locationname,locations.sortorder from sessions LEFT OUTER  JOIN locations ON sessions.locationid=locations.id"
                    + " WHERE sessions.eventid  =='" + eventId + "' AND  NULLIF(sessions.locationid, '') IS NOT NULL )"
                    + " GROUP BY locationname COLLATE NOCASE ORDER BY  sortorder+0 desc,locationname ASC";
        }
        // Only the row count matters; e.g. one session with a location id is enough to return
        // true.
        return DatabaseHelper.queryRaw(tabNameSql).size() > 0;
    }

    /**
     * Track counterpart of applyLocationSelection. With useLocalId false an empty all-sessions
     * list hides the filter bar and returns before any selection changes.
     */
    final void applyTrackSelection(boolean useLocalId) {

        if (useLocalId) {
            if (myAgendaTracks.size() > 0) {
                myAgendaFilterName = myAgendaTracks.get(0).getText("name");
                myAgendaFilterId = myAgendaTracks.get(0).getText("id");
            }
            if (isMyAgenda) {
                filterNameText.setText(myAgendaFilterName);
            }
        } else {
            // No all-sessions tracks means no track filter, so the bar hides.
            if (tracks.size() == 0) {
                filterLayout.setVisibility(View.GONE);
                AppConfig.Dev.logTagged("Notify ", "Track blacnk");
                return;
            }
            filterLayout.setVisibility(View.VISIBLE);
            filterName = tracks.get(0).getText("name");
            filterId = tracks.get(0).getText("id");
            if (myAgendaTracks.size() > 0) {
                myAgendaFilterName = myAgendaTracks.get(0).getText("name");
                myAgendaFilterId = myAgendaTracks.get(0).getText("id");

            }
            if (isMyAgenda) {
                filterNameText.setText(myAgendaFilterName);
            } else {

                filterNameText.setText(filterName);
            }
        }
    }

    /**
     * notifyDataSetChanged makes the pager call getItemPosition for each live page, where
     * SectionsPagerAdapter pushes the current filter into every AgendaFragment; every
     * selection change ends here.
     */
    final void refreshPager() {
        viewPager.getAdapter().notifyDataSetChanged();
        AppConfig.Dev.logTagged("Notify View PAGER iSMYFragment ", isMyAgenda + "");
    }

    /**
     * Opening is refused when the adapter holds exactly one item, except in Topic mode where a
     * single group can still be toggled. The overlay is shown only when an adapter is set.
     */
    private void toggleFilterList() {
        if (filterListVisible) {
            filterListVisible = false;
            filterRecycler.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                refreshPager();
            }
        } else {
            if (filterRecycler.getAdapter() != null &&
                    filterRecycler.getAdapter().getItemCount() == 1 &&
                    filterType != FILTER_VIEW_TYPE.Topic) {
                return;
            }
            filterListVisible = true;
            filterRecycler.setVisibility(View.VISIBLE);
            if (filterRecycler.getAdapter() != null) {
                filterRecycler.getAdapter().notifyDataSetChanged();
                overlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a AgendaFragment for one page. The my-agenda page gets the my-agenda selection
     * in Location and Track mode and the shared selection in every other mode, and the same pair
     * goes into the record as filtername and filterid. The speaker id is passed only to the
     * all-sessions page.
     */
    private Fragment createFilterFragment() {
        ContentRecord contentRecord = new ContentRecord();
        if (isNameFilter) {
            String fName, fid;
            // Only Location and Track keep separate selections per page; Topic, TimeLine and the
            // other modes share filterName and filterId.
            if (filterType == FILTER_VIEW_TYPE.Location || FILTER_VIEW_TYPE.Track == filterType) {
                fid = myAgendaFilterId;
                fName = myAgendaFilterName;
            } else {
                fid = filterId;
                fName = filterName;
            }

            contentRecord.values.put("filtername", fName);
            contentRecord.values.put("filterid", fid);
            BaseFragment baseFragment = new AgendaFragment().create(filterType, fName, fid, eventId, true, this, contentRecord,null,isPreviousChat,sourceType);

            baseFragment.markTitleLoaded();
            return baseFragment;
        } else {
            BaseFragment baseFragment = new AgendaFragment().create(filterType, filterName, filterId, eventId, false, this, contentRecord,speakerId,isPreviousChat,sourceType);
            baseFragment.markTitleLoaded();
            return baseFragment;
        }

    }

    /**
     * Refreshes the location bar for the active page. It hides the bar when that page's list is
     * empty, hides the arrow and list when there is only one entry, and otherwise rebuilds a
     * FilterAdapter that marks the selected id.
     */
    final void updateLocationFilterView() {
        ArrayList<ContentRecord> tempContentRecords = new ArrayList<>();
        ArrayList<ContentRecord> tempContentRecords2 = new ArrayList<>();
        tempContentRecords = myAgendaLocations;
        tempContentRecords2 = locations;
        String filterSelectedId;
        // On the my-agenda page the label and selected id come from the my-agenda pair, otherwise
        // from the all-sessions pair.
        if (isMyAgenda) {
            filterNameText.setText(myAgendaFilterName);
            filterSelectedId = myAgendaFilterId;
            filterLayout.setVisibility(View.VISIBLE);
            if (tempContentRecords.size() == 0) {
                filterLayout.setVisibility(View.GONE);
                return;
            }

        } else {
            if (tempContentRecords2.size() == 0) {
                filterLayout.setVisibility(View.GONE);
                return;
            }
            filterLayout.setVisibility(View.VISIBLE);
            filterNameText.setText(filterName);
            filterSelectedId = filterId;

        }

        ArrayList<ContentRecord> mFilters = (!isMyAgenda ? tempContentRecords2 : tempContentRecords);
        // A single entry needs no dropdown, so the arrow hides and the adapter is removed.
        if (mFilters.size() == 1) {
            downArrow.setVisibility(View.GONE);
            filterRecycler.setVisibility(View.GONE);
            filterRecycler.setAdapter(null);
        } else {
            setupDividers();
            downArrow.setVisibility(View.VISIBLE);
            if (filterListVisible) {
                filterRecycler.setVisibility(View.VISIBLE);
                if (filterRecycler.getAdapter() != null) {
                    filterRecycler.getAdapter().notifyDataSetChanged();
                }
                overlayView.setVisibility(View.VISIBLE);
            }

            // The adapter is created after setupDividers, because setupDividers clears the adapter
            // and resets the layout manager.
            filterRecycler.setAdapter(null);
            FilterAdapter filterAdapter = new FilterAdapter(this, mFilters, filterType, filterSelectedId);
            filterRecycler.setAdapter(filterAdapter);
        }


    }

    /**
     * Builds timeline mode: a horizontal calendar spanning the session days and a vertical session
     * group list. The first and last loaded days bound the calendar. The selected day is today
     * when it has sessions, otherwise the first day, and is stored in filterId as yyyy-MM-dd. With
     * no days both bars hide and nothing else is built.
     */
    private void setupTimeline() {
        LinkedHashMap<String, String> groups = new LinkedHashMap<>();

        ArrayList<Calendar> calendars = loadDates();
        Calendar[] dates = new Calendar[calendars.size()];
        dates = calendars.toArray(dates);
        // The array copy above is made before this check, so an empty result still returns here
        // before any calendar work.
        if (calendars.size() == 0) {
            datesLayout.setVisibility(View.GONE);
            timelineFilterLayout.setVisibility(View.GONE);
            return;
        }
        datesLayout.setVisibility(View.VISIBLE);
        timelineFilterLayout.setVisibility(View.VISIBLE);
        datesLayout.setBackgroundColor(ThemeColors.getColor("navbarColor"));

        // The first and last entries of the query order give the calendar range.
        Calendar c0 = calendars.get(0);
        Calendar c1 = calendars.get(calendars.size() - 1);
        Calendar date = c0;
        // On a repeat setup the existing calendar is reused: it jumps to the first day, and to
        // today when today has sessions, which also clears the stored position through
        // onSessionChanged.
        if (horizontalCalendar != null) {
            monthYearText.setVisibility(View.VISIBLE);
            horizontalCalendar.selectDate(c0, true);
            monthYearText.setText(DateFormat.format("MMMM yyyy", c0.getTime()).toString().toUpperCase());
            if (hasSelectedDate) {
                Calendar c = Calendar.getInstance();
                horizontalCalendar.selectToday(true);
                filterId = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
                onSessionChanged("", "");
                date = selectedCalendar;
            } else {
                date = c0;
            }
        } else if (hasSelectedDate) {
            // Without a calendar yet, the initial selection is today when today has sessions,
            // otherwise the first day set above.
            date = selectedCalendar;
        }
        // The month header and filterId always follow the chosen day, e.g. a first day in March
        // gives a "MARCH" header for that year.
        monthYearText.setText(DateFormat.format("MMMM yyyy", date.getTime()).toString().toUpperCase());
        filterId = DateFormat.format("yyyy-MM-dd", date.getTime()).toString();

        if (horizontalCalendar == null) {
            // First setup: seven days in view, the weekday shown above the day number, session
            // days marked as events and colours taken from the theme.
            final HorizontalCalendar.Builder builder = new HorizontalCalendar.Builder(rootView3, calendarView.getId());
            builder.setRange(c0, c1);
            builder.setDays(7);
            final CalendarConfig defaultConfig = builder.createConfig();
            defaultConfig.setWeekdayFormat("EEE");
            defaultConfig.setDayFormat("d");
            defaultConfig.setMonthFormat("EEE");
            defaultConfig.setShowTopText(true);
            defaultConfig.setShowBottomText(false);
            defaultConfig.setTextColors(ThemeColors.getColor("navigationColor"),
                    ThemeColors.getColor("navigationColor"));
            defaultConfig.setSelectedColor(ThemeColors.getColor("navigationColor"));
            defaultConfig.setSelectedTextColor(Color.WHITE);
            final HorizontalCalendar.Builder builder2 = defaultConfig.toBuilder();
            builder2.setSelectedDate(date);
            builder2.setEvents(dates);
            builder2.setSelectedPosition(-1);
            horizontalCalendar = builder2.build();
            monthYearText.setVisibility(View.VISIBLE);
            if (hasSelectedDate) {
                Calendar c = Calendar.getInstance();
                horizontalCalendar.selectToday(true);
                monthYearText.setText(DateFormat.format("MMMM yyyy", c.getTime()).toString().toUpperCase());
                filterId = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
                onSessionChanged("", "");
            }
            // Calendar events go to CalendarMonthListener, which receives this fragment.
            horizontalCalendar.setCalendarListener(new CalendarMonthListener(this));
        }


        Cursor c;
        String fname = "name";
        String fid = "id";
        // The same session group query as loadSessionGroups, except that order_value is sorted as
        // stored rather than numerically.
        c = DatabaseHelper.getDatabase().rawQuery("Select " +
                "sessiongroups." + fid
                + "," + "sessiongroups." + fname
                + ",sessiongroups.order_value,"
                + "sessions.sessiongroupid" + "  FROM "+"sessions"+"" +
                "  LEFT OUTER JOIN " +
                "sessiongroups" +
                " ON " +
                "sessiongroups.id == sessions.sessiongroupid" +
                " WHERE " + "sessiongroups.eventid" +
                " == " +
                "'" + eventId + "' " +
                "" +
                " GROUP BY " +
                "sessions." + "sessiongroupid" +
                " order by " +
                "sessiongroups.order_value" +
                " DESC," + "sessiongroups." + fname + " COLLATE NOCASE ASC" + " ", null);
        boolean isNullDataAvailable = false;
        ArrayList<ContentRecord> sessionsRecords = new ArrayList<>();
        ContentRecord c2 = new ContentRecord();
        if (c != null) {
            if (c.moveToNext()) {
                do {
                    ContentRecord contentRecord = new ContentRecord(c);

                    // Blank-named groups fold into one "not defined" entry, as in
                    // loadSessionGroups.
                    if (StringUtils.isBlank(contentRecord.getText(fname))) {
                        c2.values.put(fid, contentRecord.getText(fid));
                        c2.values.put(fname, ThemeColors.getString("session_label_sessiongroup_not_defined"));
                        isNullDataAvailable = true;
                    } else {
                        groups.put(contentRecord.getText(fid), contentRecord.getText(fname));
                        sessionsRecords.add(contentRecord);
                    }

                } while (c.moveToNext());

            }
            c.close();

            if (isNullDataAvailable) {
                sessionsRecords.add(c2);
                groups.put(c2.getText(fid), c2.getText(fname));
            } else {
                // With no blank groups, the placeholder is still offered when confirmed meetings
                // exist and my agenda is available, here without an id.
                if (AgendaSettings.hasConfirmedMeetings(getHostActivity()) && AgendaSettings.isMyAgendaAvailable()) {
                    c2.values.put("name", ThemeColors.getString("session_label_sessiongroup_not_defined"));

                    groups.put(c2.getText(fid), c2.getText(fname));
                    sessionsRecords.add(c2);

                }
            }
            // No groups hides only the group filter; the calendar stays.
            if (sessionsRecords.size() == 0) {
                timelineFilterLayout.setVisibility(View.GONE);
                return;
            }
            timelineFilterLayout.setVisibility(View.VISIBLE);
            // In TimeLine mode setSelection puts the group ids into filterName and leaves filterId
            // holding the date set above.
            setSelection(groups, false);
            setupDividers();
            filterRecycler.setAdapter(null);
            FilterOptionAdapter filterAdapter = new FilterOptionAdapter(sessionsRecords, this, filterType);
            filterRecycler.setAdapter(filterAdapter);

        }
    }

    /**
     * Track counterpart of updateLocationFilterView that also shows the colour dot. Here the
     * FilterAdapter receives the selected track name, not its id, as the selection key.
     */
    final void updateTrackFilterView() {
        ArrayList<ContentRecord> tempContentRecordTracks = new ArrayList<>();
        ArrayList<ContentRecord> tempContentRecord2Tracks = new ArrayList<>();
        tempContentRecordTracks = myAgendaTracks;
        tempContentRecord2Tracks = tracks;
        if (isMyAgenda) {
            filterLayout.setVisibility(View.VISIBLE);

            filterNameText.setText(myAgendaFilterName);
            if (tempContentRecordTracks.size() == 0) {
                filterLayout.setVisibility(View.GONE);
                return;
            }
        } else {

            filterLayout.setVisibility(View.VISIBLE);
            filterNameText.setText(filterName);
            if (tempContentRecord2Tracks.size() == 0) {
                filterLayout.setVisibility(View.GONE);
                return;
            }
        }
        // The dot shows whenever the active page has tracks.
        trackColorImage.setVisibility(View.VISIBLE);
        ArrayList<ContentRecord> mFilters = (!isMyAgenda ? tempContentRecord2Tracks : tempContentRecordTracks);
        final String filterName = (!isMyAgenda ? this.filterName : myAgendaFilterName);
        AppConfig.Dev.logTagged("Selected Track ismyagenda ", isMyAgenda + " " + filterName);
        if (mFilters.size() < 1) {
            return;
        }
        if (mFilters.size() > 0) {
            // Paints black for every non-matching track and stops at the first name match ignoring
            // case, so the dot ends in the matched track's colour, or black when the match has no
            // colour or nothing matches. E.g. tracks [A, B] with B selected: black, then B's
            // colour.
            for (ContentRecord f : mFilters) {
                if (f.getTextOrDefault("name", "").equalsIgnoreCase(filterName)) {
                    if (f.hasValue("color")) {
                        trackColorCircle.setColor(Color.parseColor(f.getText("color")));
                        break;
                    } else {
                        trackColorCircle.setColor(ContextCompat.getColor(getHostActivity(), R.color.black));
                        break;


                    }
                } else {
                    trackColorCircle.setColor(ContextCompat.getColor(getHostActivity(), R.color.black));

                }
            }
        } else {
            trackColorCircle.setColor(ContextCompat.getColor(getHostActivity(), R.color.black));
        }

        // A single track needs no dropdown, so the arrow hides and the adapter is removed.
        if (mFilters.size() == 1) {
            downArrow.setVisibility(View.GONE);
            filterRecycler.setVisibility(View.GONE);
            filterRecycler.setAdapter(null);
        } else {
            setupDividers();
            downArrow.setVisibility(View.VISIBLE);
            if (filterListVisible) {
                filterRecycler.setVisibility(View.VISIBLE);
                if (filterRecycler.getAdapter() != null) {
                    filterRecycler.getAdapter().notifyDataSetChanged();
                }
                overlayView.setVisibility(View.VISIBLE);
            }


            filterRecycler.setAdapter(null);
            FilterAdapter filterAdapter = new FilterAdapter(this, mFilters, filterType, filterName);
            filterRecycler.setAdapter(filterAdapter);
        }
    }

    /**
     * Resets the filter list to a vertical layout with a one-pixel divider in the theme's
     * separator colour, and clears the adapter, so callers set their adapter afterwards. Only the
     * first decoration is removed, and it is cast to DividerItemDecoration; repeated calls
     * therefore keep a single divider as long as nothing else adds decorations.
     */
    private void setupDividers() {
        filterRecycler.setAdapter(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity());
        filterRecycler.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(filterRecycler.getContext(),
                linearLayoutManager.getOrientation());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setSize(1, 1);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(ThemeColors.getColor("cellSeparator"));
        dividerItemDecoration.setDrawable(gradientDrawable);
        if (filterRecycler.getItemDecorationCount() > 0) {
            DividerItemDecoration d1 = (DividerItemDecoration) filterRecycler.getItemDecorationAt(0);
            filterRecycler.removeItemDecoration(d1);
        }
        filterRecycler.addItemDecoration(dividerItemDecoration);


    }

    /**
     * Builds the filter mode dialog from supportedfilteroptions, matched by substring. The current
     * mode is always left out, and location, type, track and meetings are offered only when the
     * database has data for them; meetings only on the my-agenda page. The tapped item goes to
     * FilterItemClickListener.
     */
    private void showFilterOptions() {
        List<ListItem2> options = new ArrayList<>();
        String filterTypes = agendaSettings.getText("supportedfilteroptions");
        if (filterTypes != null) {
            if (filterTypes.contains("AGENDA_FILTER_BYDATE")
                    && filterType != FILTER_VIEW_TYPE.Day) {
                options.add(new ListItem2(dateOptionId, ThemeColors.getString("session_action_date_hour")));
            }
            // hasLocations is queried each time the dialog opens.
            if (filterTypes.contains("AGENDA_FILTER_BYLOCATION")
                    && filterType != FILTER_VIEW_TYPE.Location && hasLocations()) {
                options.add(new ListItem2(locationOptionId, ThemeColors.getString("session_action_location")));
            }

            // The type entry appears only when at least one session group of this event is used by
            // a session.
            if (filterTypes.contains("AGENDA_FILTER_BYTOPIC") && filterType != FILTER_VIEW_TYPE.Topic) {
                final String tempSqlQuery = "Select sessiongroups.id,sessiongroups.name,sessiongroups.order_value,sessions.sessiongroupid "
                        + " FROM sessions  LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid"
                        + " WHERE sessiongroups.eventid == '" + eventId + "' "
                        + " GROUP BY sessions.sessiongroupid order by sessiongroups.order_value DESC,sessiongroups.name COLLATE NOCASE ASC ";
                boolean isTypeAvailable = DatabaseHelper.queryRaw(tempSqlQuery).size() > 0;
                if (isTypeAvailable) {
                    options.add(new ListItem2(topicOptionId, ThemeColors.getString("session_action_type")));
                }


            }
            if (filterTypes.contains("AGENDA_FILTER_TIMELINE") && filterType != FILTER_VIEW_TYPE.TimeLine) {
                {
                    options.add(new ListItem2(timelineOptionId, ThemeColors.getString("session_action_timeline")));
                }

            }
            if (filterTypes.contains("AGENDA_FILTER_BYTRACK") && filterType != FILTER_VIEW_TYPE.Track) {
                final String tempSqlQuery = "SELECT  * FROM sessiontracks where eventid == '" + eventId + "'";
                boolean isTrackAvailable = DatabaseHelper.queryRaw(tempSqlQuery).size() > 0;
                if (isTrackAvailable) {
                    options.add(new ListItem2(trackOptionId, ThemeColors.getString("session_action_track")));
                }

            }

            if (filterTypes.contains("AGENDA_FILTER_BYALPHA") && filterType != FILTER_VIEW_TYPE.Alpha) {
                options.add(new ListItem2(alphaOptionId, ThemeColors.getString("session_action_alfabetical")));
            }
            // Meetings are offered only on the my-agenda page, only when the feature is available
            // and only when the attendee has confirmed meetings for this event.
            if (isMyAgenda && AgendaSettings.isMyAgendaAvailable() &&
                    filterType != FILTER_VIEW_TYPE.MEETINGS) {
                final String tempSqlQuery = "SELECT  * FROM meetings  JOIN persprog ON persprog.sessionid == meetings.id "
                        + " AND persprog.meetingstatus LIKE '%onfirmed' AND persprog.attendeeid =='"
                        + ModuleFlags.UserSession.getAttendeeId(getHostActivity()) + "' where meetings.eventid == '" + eventId + "'";
                boolean isMeetingsAvailable = DatabaseHelper.queryRaw(tempSqlQuery).size() > 0;
                if (isMeetingsAvailable) {
                    options.add(new ListItem2(meetingsOptionId, ThemeColors.getString("agenda_label_meetings")));
                }

            }
        }
        // An empty options list still opens the dialog.
        DialogUtils.showListDialog(getContext(), options,
                new FilterItemClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onClick, hideFilterList, toggleFilterList and onFilterSelected use overlayView, so they
        // depend on onCreateView rebinding it before the next use.
        overlayView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult can turn this off when the returning screen reports no refresh is
        // needed.
        if (refreshOnResume) {
            refreshPager();
        }
        if (isMyAgenda) {
            AnalyticsTracker.INSTANCE.trackPageViewWithExtra("launcher", launcherId, "myagenda");
        } else {
            AnalyticsTracker.INSTANCE.trackPageViewWithExtra("launcher", launcherId, "agenda");
        }
    }

    /**
     * The timeline filter text and the filter bar both toggle the list. A tap on the visible
     * overlay closes it like hideFilterList does, refreshing the pages in TimeLine mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_filter_time_line:
                toggleFilterList();
                break;
            case R.id.linear_layout_Filter:
                toggleFilterList();
                break;
            case R.id.view_over:
                if (v.getVisibility() == View.VISIBLE) {
                    overlayView.setVisibility(View.GONE);
                    filterRecycler.setVisibility(View.GONE);
                    filterListVisible = false;
                    if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                        refreshPager();
                    }
                }
                break;
        }
    }

    /**
     * Fills myAgendaTracks with the tracks of sessions in the myagenda table, ordered by numeric
     * sortorder descending and then by name. A grey "track not defined" entry with no id is added
     * when some my-agenda session with real dates has no track, or else when the user has
     * confirmed meetings and my agenda is available. With needToRegister true, a track whose name
     * matches filterName ignoring case becomes the my-agenda selection.
     */
    final void loadMyAgendaTracks(boolean needToRegister, boolean isMyAgendas) {
        String sqlQuery;
        sqlQuery = "SELECT * FROM tracks where tracks.id IN (Select sessiontracks.trackid from sessiontracks JOIN "
                + " myagenda ON sessiontracks.sessionid= myagenda.sessionid) AND tracks.eventid == '"
                + eventId + "' ORDER BY tracks.sortorder+0 DESC,tracks.name";


        Cursor c = DatabaseHelper.getDatabase().rawQuery(sqlQuery, null);
        boolean isNullFound = false;
        ArrayList<ContentRecord> contentRecordsLocations = new ArrayList<>();
        ContentRecord c1 = new ContentRecord();
        if (c != null) {
            if (c.moveToNext()) {
                do {
                    contentRecordsLocations.add(new ContentRecord(c));
                } while (c.moveToNext());
            }
            c.close();
        }

        // My agenda sessions that have no track
        sqlQuery = "Select * from sessions  JOIN myagenda ON sessions.id=myagenda.sessionid where "
                + " sessions.id NOT IN  (Select sessionid from sessiontracks where sessiontracks.eventid  =='"
                + eventId + "' )  AND sessions.eventid  =='" + eventId
                + "'  AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00'";
        c = DatabaseHelper.getDatabase().rawQuery(sqlQuery, null);

        if (c != null) {
            if (c.moveToNext()) {
                isNullFound = true;
                c1.values.put("name", ThemeColors.getString("session_action_track_not_defined"));
                c1.values.put("color", "#EEEEEE");
            } else {
                isNullFound = false;
            }
            c.close();
        }
        // The placeholder is appended last, after the named tracks.
        if (isNullFound) {
            contentRecordsLocations.add(c1);
        } else {
            if (AgendaSettings.hasConfirmedMeetings(getHostActivity()) && AgendaSettings.isMyAgendaAvailable()) {
                c1.values.put("name", ThemeColors.getString("session_action_track_not_defined"));
                c1.values.put("color", "#EEEEEE");
                contentRecordsLocations.add(c1);
            }
        }
        // The field is repointed to the new list; adapters built earlier keep the old, now
        // emptied, list until rebuilt.
        myAgendaTracks.clear();
        myAgendaTracks = contentRecordsLocations;
        boolean isTrackExistInList = false;
        // Matching goes by name, not id, so the "not defined" entry, which has no id, can still be
        // matched.
        for (ContentRecord record : myAgendaTracks) {
            if (needToRegister) {
                if (record.getTextOrDefault("name", "").equalsIgnoreCase(filterName)) {


                    myAgendaFilterName = record.getTextOrDefault("name", "");
                    myAgendaFilterId = record.getTextOrDefault("id", "");

                    filterNameText.setText(filterName);

                    AppConfig.Dev.logTagged("Selected Track ismyagenda ", isMyAgendas + " " + myAgendaFilterName + " " + "REFRESH MYAGENDA");
                    if (record.getTextOrDefault("name", "").equalsIgnoreCase(myAgendaFilterName)) {
                        isTrackExistInList = true;
                    }
                }
            }
        }
        // A null name tells callers to fall back with applyTrackSelection(true); with
        // needToRegister false the name is always null at this point.
        if (!isTrackExistInList) {
            myAgendaFilterName = null;
            AppConfig.Dev.logTagged("Selected Track isTrackExistInList", isTrackExistInList + "");
        }
    }

    /**
     * Fills tracks with the tracks used by top-level non-meeting sessions, ordered like the
     * my-agenda list, plus the grey "not defined" entry when some non-meeting session with real
     * dates has no track. With needToRegister and isMyAgendas, the my-agenda track name is copied
     * into the all-sessions selection when it exists there, else the first track is used; with
     * only needToRegister the first track is used. Otherwise the selection is left alone.
     */
    final void loadTracks(boolean needToRegister, boolean isMyAgendas) {

        String sqlQuery;

        // Only tracks linked to top-level sessions that are not meetings count.
        sqlQuery = "SELECT * FROM tracks where tracks.id IN (Select sessiontracks.trackid from sessiontracks JOIN "
                + " sessions ON sessiontracks.sessionid= sessions.id  AND (sessions.parentid = 0 OR sessions.parentid IS NULL) AND "
                + "  sessions.meeting != '1' ) AND  tracks.eventid == '"
                + eventId + "' ORDER BY tracks.sortorder+0 DESC,tracks.name";
        Cursor c = DatabaseHelper.getDatabase().rawQuery(sqlQuery, null);

        ArrayList<ContentRecord> contentRecordsLocations = new ArrayList<>();
        ContentRecord c1 = new ContentRecord();
        if (c != null) {
            if (c.moveToNext()) {
                do {
                    contentRecordsLocations.add(new ContentRecord(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        // Sessions that have no track
        sqlQuery = "Select * from sessions where  sessions.id NOT IN  (Select sessionid from sessiontracks where sessiontracks.eventid  =='"
                + eventId + "' )  AND sessions.eventid  =='" + eventId
                + "' AND   sessions.meeting != '1'  AND sessions.startdate!='0000-00-00 00:00:00' AND sessions.enddate!='0000-00-00 00:00:00'";

        c = DatabaseHelper.getDatabase().rawQuery(sqlQuery, null);

        if (c != null) {
            if (c.moveToNext()) {
                c1.values.put("name", ThemeColors.getString("session_action_track_not_defined"));
                c1.values.put("color", "#EEEEEE");
                contentRecordsLocations.add(c1);
            }

            c.close();
        }

        tracks.clear();
        tracks = contentRecordsLocations;
        boolean isNullTrackExistInTrackList = false;


        // Mirrors the my-agenda track into the all-sessions selection by name, so the placeholder
        // entry also carries over.
        if (needToRegister && isMyAgendas) {
            for (ContentRecord record : tracks) {
                if (record.getTextOrDefault("name", "").equalsIgnoreCase(myAgendaFilterName)) {
                    filterName = myAgendaFilterName;
                    filterId = myAgendaFilterId;
                    if (!isMyAgendas) {
                        filterNameText.setText(myAgendaFilterName);
                    }
                    AppConfig.Dev.logTagged("Selected Track ismyagenda ", isMyAgendas + " " + filterName + " " + "REFRESH Agenda");
                    isNullTrackExistInTrackList = true;

                }
            }

            if (!isNullTrackExistInTrackList) {
                if (needToRegister) {
                    if (tracks.size() > 0) {
                        filterName = tracks.get(0).getText("name");
                        filterId = tracks.get(0).getText("id");
                    }
                }

            }

        } else if (needToRegister) {
            // Without the my-agenda page active, registering always resets to the first track.
            if (tracks.size() > 0) {
                filterName = tracks.get(0).getText("name");
                filterId = tracks.get(0).getText("id");
            }
        }
    }

    /**
     * Shows the spinner and makes the window ignore touches; onShowFilter reverses both, so every
     * onRefresh needs a matching onShowFilter or the screen stays unresponsive.
     */
    @Override
    public void onRefresh() {
        progressBar.setVisibility(View.VISIBLE);
        getHostActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * When the current mode is Track or Location and is also the configured initial mode, it
     * reloads the lists, resets both selections to their first entries and refreshes, at most once
     * per instance.
     */
    @Override
    public void onClear() {

        FILTER_VIEW_TYPE initViewType = AgendaSettings.getCurrent().getInitialFilter();

        if (filterType == FILTER_VIEW_TYPE.Track && initViewType == FILTER_VIEW_TYPE.Track) {
            if (!filterRefreshed) {
                filterRefreshed = true;
                // With false, loadMyAgendaTracks leaves myAgendaFilterName null, and
                // applyTrackSelection(false) then fills both selections with the first entries.
                loadMyAgendaTracks(false, isMyAgenda);
                applyTrackSelection(false);
                updateTrackFilterView();
                refreshPager();
            }
        }


        if (filterType == FILTER_VIEW_TYPE.Location && initViewType == FILTER_VIEW_TYPE.Location) {
            if (!filterRefreshed) {
                filterRefreshed = true;
                // reloadLocations rebuilds only the my-agenda list; the all-sessions list kept
                // from setupViews supplies the first entry for applyLocationSelection.
                reloadLocations(false);
                applyLocationSelection(false);
                updateLocationFilterView();
                refreshPager();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and starts a meeting sync through FavoritesFragment when online.
        setHasOptionsMenu(true);
        new FavoritesFragment(getHostActivity()).fetchMeetings(getHostActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Launches the "107" list module through Navigator2 once the activity exists.
        Intent module = Navigator2
                .buildModuleIntent("107", "list", null);
        Navigator2.launchModule(AgendaFragment2.this, module);
    }

    /**
     * Selects today on the calendar and stores today's date as filterId, in the event time zone
     * when one is set; it needs horizontalCalendar, so it only works after a timeline setup.
     */
    @Override
    public void onFilterClicked() {
        Calendar calendar = Calendar.getInstance();

        if (!StringUtils.isBlank(timeZone)){
            calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        horizontalCalendar.selectToday(true);
        filterId = DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case (filterMenuId):

                showFilterOptions();
                break;

            // The search screen starts with request code 1, whose result onActivityResult handles
            // by refreshing the pages.
            case (searchMenuId):
                hideFilterList();
                intent = new Intent();
                intent.putExtra("issearch", true);
                intent.putExtra("eventid", eventId);
                Navigator.startForResult(getHostActivity(), intent,
                        AgendaFragment.class.getCanonicalName(), "Search", 1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        onShowFilter();
        if (visible) {
            showNoContent(false);
        } else {
            refreshPager();
        }
    }

    /**
     * Request 0 proceeds only for result code 6989. When AGENDA_KEY_REFRESH_DATA is present, it
     * stores that flag for onResume and, in Location or Track mode with the flag set, reloads the
     * lists and resyncs the two selections, with AGENDA_KEY_STATUS choosing which selection leads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (6989 == resultCode) {
                    if (data != null) {
                        if (data.hasExtra("AGENDA_KEY_REFRESH_DATA")) {
                            refreshOnResume = data.getBooleanExtra("AGENDA_KEY_REFRESH_DATA", false);
                            boolean status = data.getBooleanExtra("AGENDA_KEY_STATUS", false);
                            if (filterType == FILTER_VIEW_TYPE.Location && refreshOnResume) {
                                // On the my-agenda page with a false status the my-agenda
                                // selection leads and is mirrored into the all-sessions list;
                                // otherwise the all-sessions list is only reloaded.
                                if (isMyAgenda && !status) {
                                    reloadLocations(true);
                                    // Falls back to the first my-agenda location when
                                    // selectLocation found no match.
                                    if (myAgendaFilterName == null)
                                        applyLocationSelection(true);
                                    refreshLocationsAndSelect(true);
                                } else {
                                    reloadLocations(true);
                                    if (myAgendaFilterName == null)
                                        applyLocationSelection(true);
                                    refreshLocationsAndSelect(false);
                                }
                                updateLocationFilterView();
                            }
                            if (filterType == FILTER_VIEW_TYPE.Track && refreshOnResume) {
                                if (isMyAgenda && !status) {
                                    loadMyAgendaTracks(true, isMyAgenda);
                                    if (myAgendaFilterName == null)
                                        applyTrackSelection(true);
                                    loadTracks(true, isMyAgenda);
                                } else {
                                    loadMyAgendaTracks(true, isMyAgenda);
                                    if (myAgendaFilterName == null)
                                        applyTrackSelection(true);
                                    // Off the my-agenda page only the my-agenda track list is
                                    // reloaded.
                                    if (isMyAgenda)
                                        loadTracks(true, isMyAgenda);

                                }
                                updateTrackFilterView();
                            }

                        }
                    }
                } else {
                    // Any other result code for request 0 ends handling here.
                    return;
                }
            // case 0 falls through into here without a break, which is why the request code is
            // checked again before the search flag is read.
            case 1:
                if (requestCode == 1 && data != null) {
                    if (data.getBooleanExtra("AGENDA_KEY_SEARCH", false))
                        refreshPager();
                }
        }
    }

    /**
     * Hides the spinner and restores touch input after onRefresh.
     */
    @Override
    public void onShowFilter() {
        progressBar.setVisibility(View.GONE);
        getHostActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Reads the arguments and settings before initViews and setupViews, because setupViews depends
     * on agendaSettings, eventId and the previous-screen flags.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView3 = inflater.inflate(R.layout.fragment_agenda, null, false);
        Bundle bundle = getArguments();
        eventId = bundle.getString("eventid");

        // The first agendasettings row for this event; setupViews and the menu read it, and
        // setupViews only guards it for the display type.
        agendaSettings = DatabaseHelper.queryFirstWhere("agendasettings", "eventid", eventId);
        isPreviousSpeakerDetail = bundle.getBoolean("isPreviousScreenSpeakerDetail");
        isPreviousCheckIn = bundle.getBoolean("isPreviousCheckInScreen");
        isPreviousChat = bundle.getBoolean("isPreviousScreenChat");
        speakerId = bundle.getString("speakerid");

        initViews(rootView3);
        setupViews(rootView3);

        launcherId = getLauncherId();

        // Check-in wins over chat, and chat over speaker detail, when several flags are set.
        if (isPreviousCheckIn) {
            sourceType = FavoritesFragment.checkinType;
        } else if (isPreviousChat) {
            sourceType = FavoritesFragment.chatType;
        } else if (isPreviousSpeakerDetail) {
            sourceType = FavoritesFragment.speakerType;
        }
        // The time zone comes from the session's current event, not from the eventid argument.
        ContentRecord eventRecord = DatabaseHelper.queryFirstWhere("events", "id", EventSession.getInstance().getEventId());
        timeZone = eventRecord.getText("timezone");
        return rootView3;
    }

    /**
     * Switches the filter mode, or rebuilds the current one when refresh is true; with the current
     * mode and refresh false it does nothing. It hides all filter bars, clears the all-sessions
     * selection, loads the new mode's values, logs the switch and always ends with refreshPager.
     */
    void setFilterType(FILTER_VIEW_TYPE type, boolean refresh) {
        if (filterType != type || refresh) {
            timelineFilterLayout.setVisibility(View.GONE);
            datesLayout.setVisibility(View.GONE);
            filterType = type;
            filterRecycler.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            trackColorImage.setVisibility(View.GONE);
            // Only the list-based modes use the filter bar; Day, Alpha, TimeLine and MEETINGS hide
            // it.
            switch (type) {
                case Location:
                case Topic:
                case Track:
                    filterLayout.setVisibility(View.VISIBLE);
                    filterLayout.setBackgroundColor(ThemeColors.getColor("navbarColor"));
                    ViewHelper.setTextViewColor(R.id.tv_filter_type,
                            ThemeColors.getColor("navigationColor"), rootView3);
                    ViewHelper.setTextViewColor(R.id.tv_filter_name, ThemeColors.getColor("navigationColor"), rootView3);
                    ViewHelper.setThemeTextColor(R.id.iv_down_arrow, ThemeColors.getColor("navigationColor"), rootView3);
                    break;
                default:
                    filterLayout.setVisibility(View.GONE);
                    break;

            }
            // Cleared so a value from the previous mode never reaches the pages; Day, Alpha and
            // MEETINGS leave it empty.
            filterName = "";
            filterId = "";
            switch (type) {
                case Day:
                    AnalyticsTracker.INSTANCE.trackActionWithExtra("switchviewtype", "launcher", launcherId, "datetime");

                    break;
                case Location:
                    AnalyticsTracker.INSTANCE.trackActionWithExtra("switchviewtype", "launcher", launcherId, "location");
                    filterTypeText.setText(ThemeColors.getString("session_title_by_location"));
                    // With two pages and the my-agenda page showing, the my-agenda selection is
                    // loaded first and then mirrored into the all-sessions list; in every other
                    // case both lists reset to their first entries.
                    if (AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("both")) {
                        if (isMyAgenda) {
                            reloadLocations(true);
                            if (myAgendaFilterName == null)
                                applyLocationSelection(true);
                            refreshLocationsAndSelect(true);
                        } else {
                            reloadLocations(false);
                            applyLocationSelection(false);
                        }
                    } else {
                        reloadLocations(false);
                        applyLocationSelection(false);
                    }
                    updateLocationFilterView();
                    break;
                case Topic:
                    AnalyticsTracker.INSTANCE.trackActionWithExtra("switchviewtype", "launcher", launcherId, "type");
                    filterTypeText.setText(ThemeColors.getString("session_title_by_sessiongroup"));
                    loadSessionGroups(false);

                    break;
                case Track:
                    AnalyticsTracker.INSTANCE.trackActionWithExtra("switchviewtype", "launcher", launcherId, "track");
                    filterTypeText.setText(ThemeColors.getString("session_action_track"));
                    // Same order for tracks: my-agenda list and selection first, then the
                    // all-sessions list follows it.
                    if (AgendaSettings.getCurrent().getDisplayType().equalsIgnoreCase("both")) {
                        if (isMyAgenda) {
                            loadMyAgendaTracks(true, isMyAgenda);
                            if (myAgendaFilterName == null)
                                applyTrackSelection(true);
                            loadTracks(true, isMyAgenda);
                        } else {
                            reloadTracks(false);
                            applyTrackSelection(false);
                        }
                    } else {
                        reloadTracks(false);
                        applyTrackSelection(false);
                    }
                    updateTrackFilterView();
                    break;
                // The date and group bars are shown here and then hidden again by setupTimeline
                // when there are no session days.
                case TimeLine:
                    AnalyticsTracker.INSTANCE.trackActionWithExtra("switchviewtype", "launcher", launcherId, "timeline");
                    datesLayout.setVisibility(View.VISIBLE);
                    timelineFilterLayout.setVisibility(View.VISIBLE);
                    datesLayout.setBackgroundColor(ThemeColors.getColor("navbarColor"));
                    setupTimeline();
                    break;
                case Alpha:
                    AnalyticsTracker.INSTANCE.trackActionWithExtra("switchviewtype", "launcher", launcherId, "alphabetical");

                    break;
                case MEETINGS:
                    AnalyticsTracker.INSTANCE.trackActionWithExtra("switchviewtype", "launcher", launcherId, "meetings");
                    break;

            }
            refreshPager();
        }
    }

    private void setFilterType(FILTER_VIEW_TYPE type) {
        setFilterType(type, false);
    }

    /**
     * Sets the title bar from agenda_title_sessions when both pages show, otherwise re-parses the
     * current title as HTML. The Html.fromHtml overload with a mode flag is used from API 24,
     * where it exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String displayType = AgendaSettings.getCurrent().getDisplayType();
        if (displayType == null) {
            displayType = "both";
        }
        if (displayType.equalsIgnoreCase("both")) {

            if (Build.VERSION.SDK_INT > 23) {
                ((TCActivity) getHostActivity()).getSupportActionBar().setTitle(Html.fromHtml(ThemeColors.getString("agenda_title_sessions"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((TCActivity) getHostActivity()).getSupportActionBar().setTitle(Html.fromHtml(ThemeColors.getString("agenda_title_sessions")));
            }

        } else {
            String mTitleString = ((TCActivity) getHostActivity()).getSupportActionBar().getTitle().toString();
            if (Build.VERSION.SDK_INT > 23) {
                ((TCActivity) getHostActivity()).getSupportActionBar().setTitle(Html.fromHtml(mTitleString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((TCActivity) getHostActivity()).getSupportActionBar().setTitle(Html.fromHtml(mTitleString));
            }

        }
    }

    /**
     * Applies a value picked in a filter list. A location updates the active page's selection and
     * mirrors it with selectMyAgendaLocation or selectLocation. Any other value applies only when
     * its name differs from the label, e.g. tapping the already selected track changes nothing; it
     * recolours the dot, updates the active page's selection and reloads the other page's track
     * list to follow. In every case the list is marked closed and the overlay hidden.
     */
    @Override
    public void onFilterSelected(ContentRecord contentRecord) {
        String filterSelectedName;
        String filterSelectedId;
        if (filterType == FILTER_VIEW_TYPE.Location) {
            filterListVisible = false;
            filterSelectedName = contentRecord.getText("locationname");
            filterSelectedId = contentRecord.getText("locationid");
            if (isMyAgenda) {
                myAgendaFilterName = filterSelectedName;
                myAgendaFilterId = filterSelectedId;
                filterNameText.setText(myAgendaFilterName);
                selectMyAgendaLocation(true);
            } else {

                filterName = filterSelectedName;
                filterId = filterSelectedId;
                filterNameText.setText(filterName);
                selectLocation(true);
            }
            refreshPager();
        } else {
            filterListVisible = false;
            filterSelectedName = contentRecord.getText("name");
            filterSelectedId = contentRecord.getText("id");

            // Compared by name ignoring case against the label, so re-selecting the shown value
            // skips the refresh.
            if (!contentRecord.getText("name").equalsIgnoreCase(filterNameText.getText().toString())) {
                // Picking the placeholder clears filterName first; on the my-agenda page
                // loadTracks then fills it from a match or the first track.
                if (contentRecord.getText("name").equalsIgnoreCase(ThemeColors.getString("session_action_track_not_defined"))) {

                    filterName = "";
                }
                trackColorImage.setVisibility(View.VISIBLE);
                if (contentRecord.hasValue("color"))
                    trackColorCircle.setColor(Color.parseColor(contentRecord.getText("color")));
                else
                    trackColorCircle.setColor(ContextCompat.getColor(getHostActivity(), R.color.black ));

                // The other page's list is reloaded with registering on, so its selection follows
                // this one by name.
                if (isMyAgenda) {
                    myAgendaFilterName = filterSelectedName;
                    myAgendaFilterId = filterSelectedId;
                    filterNameText.setText(myAgendaFilterName);
                    loadTracks(true, isMyAgenda);
                    AppConfig.Dev.logTagged("Selected Track ismyagenda ", isMyAgenda + " " + myAgendaFilterName + " " + "ON CHANGE mFilterNameStringMyAgenda");

                } else {
                    filterName = filterSelectedName;
                    filterId = filterSelectedId;
                    filterNameText.setText(filterName);
                    loadMyAgendaTracks(true, isMyAgenda);
                    AppConfig.Dev.logTagged("Selected Track ismyagenda ", isMyAgenda + " " + filterName + " " + "ON CHANGE mFilterNameString");
                }
                refreshPager();
            }

        }
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Joins names and ids in map order with commas, e.g. {3: Talks, 7: Labs} gives "Talks,Labs"
     * and "3,7"; a single entry gives its own values, and null or empty input does nothing. In
     * TimeLine mode the ids go into filterName, with the not-defined label appended when the names
     * include it and it is not there yet. Otherwise names and ids become the selection, and the
     * label, plus the pages when asked, update only when the name changed.
     */
    @Override
    public void setSelection(LinkedHashMap<String, String> groups, boolean isRunInBackground) {
        if (groups == null) return;
        if (groups.size() == 0) return;
        int i = 0;
        String name = "";
        String id = "";
        String val;
        for (Map.Entry<String, String> entry : groups.entrySet()) {
            String key = entry.getKey();// id
            val = entry.getValue();// name
            if (!(groups.size() > 1)) {
                name = val;
                id = key;
            } else {
                if (i != groups.size() - 1) {
                    name = name + val + ",";
                    id = id + key + ",";
                } else {
                    name = name + val;
                    id = id + key;
                }
            }
            i++;
        }
        // filterId keeps the calendar date in TimeLine mode, so the group ids are stored in
        // filterName instead.
        if (filterType == FILTER_VIEW_TYPE.TimeLine) {
            filterName = id;
            if (name.contains(ThemeColors.getString("session_label_sessiongroup_not_defined"))) {
                if (StringUtils.isBlank(filterName)) {
                    filterName += ThemeColors.getString("session_label_sessiongroup_not_defined");
                }

                if (!filterName.contains(ThemeColors.getString("session_label_sessiongroup_not_defined")))
                    filterName += ThemeColors.getString("session_label_sessiongroup_not_defined");
            }
        } else {
            filterName = name;
            filterId = id;
            if (!filterName.equalsIgnoreCase(filterNameText.getText().toString())) {
                filterNameText.setText(filterName);
                if (isRunInBackground) {
                    refreshPager();
                }
            }
        }
    }

    @Override
    public void onFilterToggled(boolean isVisible) {
        // Defers the refresh task to a later message on the current thread's looper, so it runs
        // after the current callback returns.
        new Handler().post(new FilterRefreshTask(AgendaFragment2.this));
    }

    /**
     * Stored for the next refresh; setupTimeline passes empty strings to clear them.
     */
    @Override
    public void onSessionChanged(String X, String Y) {
        posX = X;
        posY = Y;
    }

    /**
     * From chat or check-in, search is an in-place SearchView handled by FilterQueryListener;
     * elsewhere it is an action with searchMenuId that opens the search screen. The filter action
     * hides when there is no initial option or supportedfilteroptions has no comma, meaning fewer
     * than two options, e.g. "AGENDA_FILTER_BYDATE" alone. Speaker detail hides both actions, and
     * chat and check-in hide the filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isPreviousChat || isPreviousCheckIn) {

            inflater.inflate(R.menu.menu_search, menu);
            searchMenuItem = menu.findItem(R.id.search);
            searchMenuItem.setShowAsAction(10);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchMenuItem.setVisible(true);
            searchView.setOnQueryTextListener(new FilterQueryListener(this));

        } else {
            searchMenuItem = menu.add(Menu.NONE, searchMenuId, Menu.NONE,
                    ThemeColors.getString("general_label_search"));
            searchMenuItem.setIcon(ViewHelper.tintDrawableMultiply(getHostActivity(),
                    R.drawable.icon_search, ThemeColors.getColor("navigationColor")));
            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        filterMenuItem = menu.add(Menu.NONE, filterMenuId, Menu.NONE, ThemeColors.getString("session_action_filter"));
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filterMenuItem.setIcon(ViewHelper.tintDrawableMultiply(getHostActivity(),
                R.drawable.icon_sessionfilter, ThemeColors.getColor("navigationColor")));
        String supportedOptions = agendaSettings.getText("initialfilteroption");
        String filterTypes = agendaSettings.getTextOrDefault("supportedfilteroptions", "");
        if (supportedOptions == null || !filterTypes.contains(",")) {
            filterMenuItem.setVisible(false);
        }
        if (isPreviousSpeakerDetail) {
            searchMenuItem.setVisible(false);
            filterMenuItem.setVisible(false);
        }

        if (isPreviousChat || isPreviousCheckIn) {
            filterMenuItem.setVisible(false);
        }
    }

    /**
     * Filter modes; their order here is unrelated to the option ids of the filter dialog.
     */
    enum FILTER_VIEW_TYPE {
        Day,
        Alpha,
        Location,
        Topic,
        Track,
        TimeLine,
        MEETINGS,
    }

    /**
     * Pager adapter for the one or two session list pages; its getItemPosition carries the filter
     * into existing pages on each refresh.
     */
    public class SectionsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private AgendaFragment currentFragment;
        private int PAGE_COUNT;

        public SectionsPagerAdapter(FragmentManager fm, String displayType) {
            super(fm);
            // The page count comes from the fragment's displayType field: two for both, one for
            // myagenda or agenda, and any other value leaves it 0.
            if (AgendaFragment2.this.displayType != null) {
                if (AgendaFragment2.this.displayType.equalsIgnoreCase("both")) {
                    PAGE_COUNT = 2;
                } else if (AgendaFragment2.this.displayType.equalsIgnoreCase("myagenda")) {
                    PAGE_COUNT = 1;
                } else if (AgendaFragment2.this.displayType.equalsIgnoreCase("agenda")) {
                    PAGE_COUNT = 1;
                }
            }
        }

        private void setCurrentFragment(Fragment fragment) {

            currentFragment = (AgendaFragment) fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        public AgendaFragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * With one page, myagenda yields the my-agenda list and agenda the all-sessions list,
         * which is also kept as currentFragment; with two pages, positions 0 and 1 map to those
         * lists.
         */
        @Override
        public Fragment getItem(int position) {
            if (PAGE_COUNT == 1) {
                if (AgendaFragment2.this.displayType.equalsIgnoreCase("myagenda")) {
                    return createTabFragment(1);
                } else if (AgendaFragment2.this.displayType.equalsIgnoreCase("agenda")) {
                    Fragment frgm = createTabFragment(0);
                    setCurrentFragment(frgm);
                    return frgm;
                }
            } else {
                switch (position) {
                    case 0:

                        return createTabFragment(0);
                    case 1:

                        return createTabFragment(1);
                }
            }
            return null;
        }

        /**
         * Called for each page when the adapter is notified. It pushes the filter mode, the
         * selection and the stored position into the page through updateFilter before deferring to
         * the superclass.
         */
        @Override
        public int getItemPosition(Object object) {

            if (object instanceof AgendaFragment) {
                ContentRecord contentRecord = new ContentRecord();
                String fName;
                String fid;
                // In Location and Track mode, pages whose isLoggedIn returns true get the
                // my-agenda pair and the others the all-sessions pair; every other mode shares one
                // pair.
                if (filterType == FILTER_VIEW_TYPE.Location || FILTER_VIEW_TYPE.Track == filterType) {
                    if (((AgendaFragment) object).isLoggedIn()) {
                        fName = myAgendaFilterName;
                        fid = myAgendaFilterId;
                    } else {
                        fName = filterName;
                        fid = filterId;
                    }

                } else {
                    fName = filterName;
                    fid = filterId;
                }

                contentRecord.values.put("filtername", fName);
                contentRecord.values.put("filterid", fid);
                contentRecord.values.put("posx", posX);
                contentRecord.values.put("posy",posY);

                ((AgendaFragment) object).applyFilter(filterType, contentRecord
                );

            }
            return super.getItemPosition(object);
        }

        /**
         * Position 0 is titled with the sessions string and 1 with the my-agenda string; other
         * positions get null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String launcherTitle = "";
            switch (position) {
                case 0:
                    DatabaseHelper.queryFirstMatching("launchers",
                            "moduletypeid =? AND eventid =?", new String[]{"107", eventId}).getText("title");

                    launcherTitle = ThemeColors.getString("agenda_title_sessions");
                    return launcherTitle;
                case 1:

                    return ThemeColors.getString("agenda_title_myagenda");
            }
            return null;

        }

    }
}
