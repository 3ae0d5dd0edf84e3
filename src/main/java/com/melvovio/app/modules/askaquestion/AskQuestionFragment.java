/*
 * Shows an event's sessions and speakers in two tabs. Module type "106" lists what can be rated or
 * reviewed; every other type lists what accepts questions. onCreate reads the arguments and may
 * jump straight to one speaker's question list. onCreateView builds the sessions SQL and calls
 * setupTabs, which picks both tabs, a single tab or the empty state. updateTabs either embeds a
 * SpeakerListFragment or reloads the session rows into a new SessionAdapter. The
 * speakerTabSelected field links setupTabs, onClick, updateTabs and onCreateOptionsMenu, and it
 * decides whether the search item shows.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.speakers.SpeakerListFragment;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the two tab labels, registered in bindViews, send their taps
 * to onClick.
 */
public class AskQuestionFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView sessionsRecycler;
    private TextView sessionLabel, speakerLabel, notAvailableLabel;
    private FrameLayout sessionListFrame;
    private LinearLayout tabsLayout;
    private View divider;
    private SpeakerListFragment speakerFragment;
    private MenuItem searchItem;
    /**
     * Replaced with a new instance each time the session tab reloads its rows in updateTabs.
     */
    SessionAdapter sessionAdapter;
    /**
     * The four allow* flags hold "0" or "1" strings and are only filled for module "106" in
     * onCreateView. sessionsQuery must be set before setupTabs runs, because hasSessions and
     * updateTabs execute it.
     */
    private String moduleTypeId, eventId, sessionsQuery, allowSessionReviews, allowSpeakerReviews, allowSessionRatings, allowSpeakerRatings, speakerId, speakerName;
    /**
     * Loaded only for module types other than "106", so it stays null for "106" when handed to
     * SessionAdapter.
     */
    private ContentRecord questionSettings;
    private ContentRecord ratingsSettings;
    /**
     * One list instance, cleared and refilled on each session reload and passed to each new
     * adapter.
     */
    private List<ContentRecord> sessions = new ArrayList<ContentRecord>();
    /**
     * Parses the stored "yyyy-MM-dd HH:mm:ss" text into an upper-cased "MMM d" label, meaning a
     * month abbreviation plus the day number. The all-zero placeholder timestamp is returned as a
     * blank label without parsing.
     */
    private String formatDate(String date) {
        String formattedDate = "";
        if(date.equalsIgnoreCase("0000-00-00 00:00:00"))
             return formattedDate;
        else {
            String format = "MMM d";
            formattedDate = DateFormatter.reformatDatePattern(getContext(), date, "yyyy-MM-dd HH:mm:ss", format).toUpperCase();
            return formattedDate;
        }
    }


    /**
     * Must run before setupTabs, because it assigns the labels, frame, recycler and tab layout
     * that setupTabs and showEmptyState touch.
     */
    private void bindViews(View view){
        sessionLabel = view.findViewById(R.id.tv_session_label);
        speakerLabel = view.findViewById(R.id.tv_speaker_label);
        sessionsRecycler = view.findViewById(R.id.recycle_view_sessions_speaker);
        sessionListFrame = view.findViewById(R.id.frame_layout_session_list);
        tabsLayout = view.findViewById(R.id.linear_layout_tabs_ask_question);
        divider = view.findViewById(R.id.line);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        sessionsRecycler.setLayoutManager(linearLayoutManager);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(sessionsRecycler.getContext(),
                linearLayoutManager.getOrientation());
        // A 2x2 rectangle in the theme's cellSeparator colour becomes the row divider, replacing
        // the default divider drawable.
        GradientDrawable theDrawable = new GradientDrawable();
        theDrawable.setSize(2,2);
        theDrawable.setShape(GradientDrawable.RECTANGLE);
        theDrawable.setColor(Localization.ThemeColors.getColor("cellSeparator"));
        dividerItemDecoration.setDrawable(theDrawable);
        sessionsRecycler.addItemDecoration(dividerItemDecoration);
        sessionLabel.setOnClickListener(this);
        speakerLabel.setOnClickListener(this);
        // Looks up the same view as divider and colours it as the separator under the tabs.
        View line = view.findViewById(R.id.line);
        line.setBackgroundColor(Localization.ThemeColors.getColor("cellSeparator"));
        notAvailableLabel = view.findViewById(R.id.tv_content_not_available);
        ViewStyler.applyTextFont(notAvailableLabel);
        ViewStyler.setTextViewColor(R.id.tv_content_not_available, Localization.ThemeColors.getColor("textcolor"), view);
    }

    /**
     * Executes the full sessions query only to test for one row, then also requires an enabled
     * session module. The cursor is closed in finally even if moving it throws.
     */
    private boolean hasSessions() {
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sessionsQuery, null);
        boolean hasSessions = false;
        if (cursor != null) {
            try {
                if (cursor.moveToNext() && hasSessionAccess()) {
                    hasSessions = true;
                }
            } finally {
                cursor.close();
            }
        }
        return hasSessions;
    }

    /**
     * Speakers count only if questionsettings does not set disableaskaquestionforspeakers to "1",
     * at least one speaker of the event has allowQandA = 1, and module "40" is enabled. The flag
     * is read as a string with default "0", so a missing column leaves speakers enabled.
     */
    private boolean hasSpeakers(){
        final ContentRecord settings = DatabaseHelper.queryFirstWhere("questionsettings", "eventid", eventId);
        String disableAskAQuestionForSpeakers = settings.getTextOrDefault("disableaskaquestionforspeakers", "0");
        if(disableAskAQuestionForSpeakers.equals("1")){
            return false;
        }
        String sql = "SELECT * FROM speakers where eventid = " + eventId + " AND allowQandA = 1";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if(!cursor.moveToNext()) {
                cursor.close();
                return false;
            }
            cursor.close();
            return hasSpeakerAccess();
        }
        return false;
    }

    /**
     * Hides every list and tab view and shows only the unavailable message. The message key is
     * resolved through getString twice.
     */
    private void showEmptyState(){
        tabsLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        sessionListFrame.setVisibility(View.GONE);
        sessionsRecycler.setVisibility(View.GONE);
        notAvailableLabel.setVisibility(View.VISIBLE);
        notAvailableLabel.setText(Localization.ThemeColors.getString(Localization.ThemeColors.getString(AskQuestionStrings.askAQuestionLabelContentUnavailable)));
    }

    /**
     * Module "107" is checked before "10", the same priority that setupTabs uses to pick the
     * session tab's launcher title.
     */
    private boolean hasSessionAccess(){
        if(LauncherUtil.isModuleEnabled("107")){
            return true;
        }else if (LauncherUtil.isModuleEnabled("10")){
            return true;
        }
        return false;
    }

    private boolean hasSpeakerAccess(){
        if(LauncherUtil.isModuleEnabled("40")){
            return true;
        }
        return false;
    }

    /**
     * Each hasSpeakers and hasSessions call re-queries the database, so this method runs those
     * queries several times.
     */
    private void setupTabs() {
        String modulId = "";
        // The session tab takes its title from the launcher row of module "107" if that module is
        // enabled, otherwise from "10". If neither is enabled, a localized default title is used.
        if (LauncherUtil.isModuleEnabled("107")) {
            modulId = "107";
        } else if (LauncherUtil.isModuleEnabled("10")) {
            modulId = "10";
        }

        String titles = "";
        if (StringUtils.isBlank(modulId)) {
            titles = Localization.ThemeColors.getString(Localization.ThemeColors.getString("agenda_title_sessions"));
        } else {
            ContentRecord sessionsSettings = DatabaseHelper.queryFirstMatching("launchers", "moduletypeid =? AND eventid =?", new String[]{modulId, eventId});
            titles = sessionsSettings.getText("title");

        }

        sessionLabel.setText(titles);
        // The speaker tab title always comes from the launcher row of module "40".
        ContentRecord record = DatabaseHelper.queryFirstWhere("launchers", "moduletypeid", "40");
        speakerLabel.setText(record.getText("title"));
        // With nothing to show, the method stops here, so updateTabs never runs and no adapter is
        // set.
        if(!hasSpeakers() && !hasSessions()){
            showEmptyState();
            return;
        }
        // With only one source available, the screen collapses to that tab. showSessionTab and
        // showSpeakerTab also hide the tab bar, so no switching is possible.
        if(!hasSessions()){
            if(hasSpeakers()) {
                showSpeakerTab();
            }
        }
        else if(!hasSpeakers()){
            showSessionTab();
        }
        // For ratings, a tab is dropped when both its rating flag and its review flag are "0".
        // Example: session flags "0"/"0" and speaker flags "1"/"0" run showSpeakerTab only, so
        // speakerTabSelected stays true. If all four flags are "0", both calls run and the empty
        // state wins.
        if ("106".equals(moduleTypeId)) {
            if (allowSessionRatings.equalsIgnoreCase("0") && allowSessionReviews.equalsIgnoreCase("0")) {
                showSpeakerTab();
                sessionTabHidden = true;
            }
            if (allowSpeakerRatings.equalsIgnoreCase("0") && allowSpeakerReviews.equalsIgnoreCase("0")) {
                showSessionTab();
                speakerTabHidden = true;
            }
            if (sessionTabHidden && speakerTabHidden) {
                showEmptyState();
                return;
            }
        }
        // Loads the content of whichever tab speakerTabSelected now points to.
        if(hasSpeakers() || hasSessions()){
            updateTabs();
        }

    }

    /**
     * These start false and are only set to true, inside the "106" branch of setupTabs.
     */
    private boolean sessionTabHidden, speakerTabHidden;

    /**
     * Makes the session label the only visible label, giving it the tab background and weight 1
     * before hiding the tab bar. updateTabs later reads this background as a GradientDrawable to
     * colour it.
     */
    private void showSessionTab(){
        speakerTabSelected = false;
        speakerLabel.setVisibility(View.GONE);
        sessionLabel.setBackgroundResource(R.drawable.tab_background);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        sessionLabel.setLayoutParams(lp);
        tabsLayout.setVisibility(View.GONE);
    }

    /**
     * The speaker mirror of showSessionTab. It sets speakerTabSelected to true, so updateTabs
     * embeds the speaker list.
     */
    private void showSpeakerTab(){
        speakerTabSelected = true;
        sessionLabel.setVisibility(View.GONE);
        speakerLabel.setBackgroundResource(R.drawable.tab_background);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        speakerLabel.setLayoutParams(lp);
        tabsLayout.setVisibility(View.GONE);
    }

    /**
     * false, the default, means the session tab is active. onClick, showSessionTab and
     * showSpeakerTab flip it before updateTabs reads it.
     */
    private boolean speakerTabSelected;

    /**
     * Records a launcher page view on every resume, but only when a launcherid argument exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("launcherid")) {
                AnalyticsTracker.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid", null));
            }
        }
    }

    /**
     * Both labels get a 2px stroke in the highlight colour. The active tab is filled with that
     * colour and shows button-coloured text, while the other tab is filled white and shows
     * highlight-coloured text.
     */
    private void updateTabs(){
        final Drawable sessionBackgroundC = sessionLabel.getBackground();
        final Drawable speakerBackgroundC = speakerLabel.getBackground();
        GradientDrawable sessionShape = (GradientDrawable) sessionBackgroundC;
        GradientDrawable speakerShape = (GradientDrawable) speakerBackgroundC;
        int color = Localization.ThemeColors.getColor("topTabBackgroundcolorHigh");
        sessionShape.setStroke(2, color);
        speakerShape.setStroke(2, color);
        // These arguments tell the embedded SpeakerListFragment which event and module type it
        // serves and that it is opened from this screen.
        Bundle bundle = new Bundle();
        bundle.putString("eventid", eventId);
        bundle.putBoolean("coming_from_askAQuestion", true);
        bundle.putString("moduletypeid", moduleTypeId);
        speakerFragment = new SpeakerListFragment();
        // The speaker list is added into the frame under the tag "speaker", and search is hidden
        // because it applies only to sessions.
        if(speakerTabSelected){
            sessionListFrame.setVisibility(View.VISIBLE);
            sessionsRecycler.setVisibility(View.GONE);
            speakerShape.setColor(color);
            speakerLabel.setTextColor(Localization.ThemeColors.getColor("textcolorButtons"));
            sessionLabel.setTextColor(color);
            sessionShape.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            speakerFragment.markAsEmbedded();
            speakerFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_layout_session_list, speakerFragment, "speaker");
            transaction.commit();
            if(searchItem != null) {
                searchItem.setVisible(false);
            }
        } else {
            sessionListFrame.setVisibility(View.GONE);
            sessionsRecycler.setVisibility(View.VISIBLE);
            sessionShape.setColor(color);
            sessionLabel.setTextColor(Localization.ThemeColors.getColor("textcolorButtons"));
            speakerLabel.setTextColor(color);
            speakerShape.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Any speaker list added earlier is found by its tag and removed before the session
            // rows show again.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("speaker");
            if (fragment != null) {
                transaction.remove(fragment);
                transaction.commit();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            if(searchItem != null) {
                searchItem.setVisible(true);
            }
            // Re-runs the sessions query on each switch to this tab. Each row is copied into a
            // ContentRecord, and its startdate, starttime and endtime are replaced in values with
            // display text from formatDate and formatTime.
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sessionsQuery, null);
            sessions.clear();
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    do {
                        ContentRecord session = new ContentRecord(cursor);
                        String currentDate = session.getText("startdate");
                        if (currentDate != null) {
                            String formattedDate = formatDate(currentDate);
                            session.values.put("startdate", formattedDate);
                        }
                        String startTime = session.getText("starttime");
                        String endTime = session.getText("endtime");
                        if (startTime != null) {
                            String formattedStartTime = formatTime(startTime);
                            session.values.put("starttime", formattedStartTime);
                        }
                        if (endTime != null) {
                            String formattedEndTime = formatTime(endTime);
                            session.values.put("endtime", formattedEndTime);
                        }
                        sessions.add(session);
                    } while (cursor.moveToNext());
                    // Clearing the adapter first makes the RecyclerView drop the old adapter
                    // before the new one, built from the refilled list, is attached.
                    sessionsRecycler.setAdapter(null);
                    sessionAdapter = new SessionAdapter(sessions, getActivity(), questionSettings);
                    sessionAdapter.setSearchText(moduleTypeId);
                    sessionsRecycler.setAdapter(sessionAdapter);
                }
                // The cursor is always closed. An empty result keeps the previous adapter.
                cursor.close();
            }
        }
    }

    /**
     * A tap on the tab that is already active does nothing, so the speaker list is not added again
     * and the sessions are not reloaded. A tap on the other tab flips the state and calls
     * updateTabs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_session_label:
                if (speakerTabSelected) {
                    speakerTabSelected = false;
                    updateTabs();
                }
                break;
            case R.id.tv_speaker_label:
                if(!speakerTabSelected) {
                    speakerTabSelected = true;
                    updateTabs();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires arguments with an eventid. moduletypeid defaults to "", which takes the
        // question branch below.
        Bundle bundle = getArguments();
        eventId = bundle.getString("eventid");
        moduleTypeId = bundle.getString("moduletypeid", "");
        // Module "106" without a launcher id tracks the page view here; onResume tracks it
        // otherwise. Every other type loads question settings and may redirect.
        if(("106").equals(moduleTypeId)){
            // The key is absent here, so getString returns its null default and the page view is
            // tracked with a null launcher id.
            if (!bundle.containsKey("launcherid")) {
                AnalyticsTracker.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid", null));
            }
        }
        else {
            questionSettings = DatabaseHelper.queryFirstWhere("questionsettings", "eventid", eventId);
            // When a speakerid is passed, the screen hands off directly to that speaker's question
            // list in a new activity and finishes the host activity.
            if(bundle.containsKey("speakerid") && bundle.getString("speakerid") != null){
                speakerId = bundle.getString("speakerid");
                speakerName = bundle.getString("speakername");
                Intent intent = new Intent();
                intent.putExtra("speakerid", speakerId);
                intent.putExtra("eventid", eventId);
                intent.putExtra("speakername", speakerName);
                Navigator.openWithType(getActivity(),intent, Navigator.questionListName, speakerName, Navigator.OpenType.Activity, false);
                getActivity().finish();
            }
        }
        // Registers the search menu that onCreateOptionsMenu builds.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after onCreateView, so setupTabs has finished before Navigator2.navigate receives this
     * fragment with the module type and "list".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Navigator2.navigate(this, Navigator2.buildIntent(moduleTypeId, "list", null));
    }

    /**
     * The search item is inflated only while the session tab is active. Typed queries go to a
     * SearchQueryListener that holds this fragment. updateTabs also toggles the item, because tab
     * switches can happen after the menu exists.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(!speakerTabSelected) {
            inflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.search);
            searchItem.setTitle(Localization.ThemeColors.getString("general_label_search"));
            searchItem.setIcon(ViewStyler.tintDrawable(searchItem.getIcon(), Localization.ThemeColors.getColor("navigationColor")));
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchItem.setVisible(true);
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        } else if (searchItem != null){
            searchItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. Layout parameters of the root come only from the layout file.
        final View v = inflater.inflate(R.layout.fragment_ask_a_question, null, false);
        bindViews(v);
        // Picks one of four session queries: "106" or not, each with or without module "10". With
        // "10", location columns are read from sessions itself. Otherwise locations is joined and
        // aliased to location and locationid, so rows keep the same column names either way.
        if (("106").equals(moduleTypeId)) {
            if(LauncherUtil.isModuleEnabled("10")){
                // Ratings variant: keeps non-meeting sessions that allow rating or review. The
                // persprog left join can repeat a session, and DISTINCT collapses those repeats.
                // speakernames joins "firstname name" pairs with ", ", ordered by name then first
                // name. IFNULL keeps one missing part from blanking the whole name.
                sessionsQuery = "SELECT distinct sessions.name,sessions.id, sessions.location, sessions.locationid," +
                        "sessions.allowsessionreview, sessions.allowSessionRating, sessions.starttime, sessions.endtime," +
                        "sessions.startdate,sessions.eventid,\n" +
                        " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') \n" +
                        "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                        " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)" +
                        ") AS speakernames FROM (sessions LEFT JOIN persprog ON sessions.id = persprog.sessionid) \n" +
                        " Where sessions.meeting = 0 AND sessions.eventid=" + eventId + " and (allowSessionRating = 1 OR allowsessionreview = 1 )  ORDER BY\n" +
                        " sessions.startdate COLLATE NOCASE, sessions.starttime, name\n ";
            }else {
                sessionsQuery = "SELECT distinct sessions.name,sessions.id, sessions.allowsessionreview, " +
                        "sessions.allowSessionRating, sessions.starttime, sessions.endtime, sessions.startdate, " +
                        "sessions.eventid, locations.name as location, locations.id as locationid, (SELECT " +
                        "GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM " +
                        "(SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid" +
                        " WHERE speaker_session.sessionid = sessions.id " +
                        "ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)" +
                        ") AS speakernames FROM sessions LEFT OUTER JOIN persprog ON sessions.id = persprog.sessionid" +
                        " LEFT OUTER  JOIN locations ON sessions.locationid=locations.id Where sessions.meeting = 0 AND " +
                        "sessions.eventid = " + eventId + " and (allowSessionRating = 1 OR allowsessionreview = 1 )" +
                        " ORDER BY sessions.startdate COLLATE NOCASE, sessions.starttime, sessions.name";
            }

            // All four flags default to "0" when a column is empty, which setupTabs treats as
            // disabled.
            ratingsSettings = DatabaseHelper.queryOne("ratingsnreviewssettings");
            allowSessionRatings = ratingsSettings.getTextOrDefault("allowsessionratings", "0");
            allowSessionReviews = ratingsSettings.getTextOrDefault("allowsessionreviews", "0");
            allowSpeakerRatings = ratingsSettings.getTextOrDefault("allowspeakerratings", "0");
            allowSpeakerReviews = ratingsSettings.getTextOrDefault("allowspeakerreviews", "0");
        } else {
            // Question variants keep non-meeting sessions with allowQandA = 1 and sort them by
            // start date, start time and name, without the persprog join or DISTINCT.
            if(LauncherUtil.isModuleEnabled("10")) {
                sessionsQuery = "SELECT  sessions.name,sessions.id, sessions.location, sessions.locationid,sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid,\n" +
                        " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') \n" +
                        "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                        " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)" +
                        ") AS speakernames FROM sessions \n" +
                        " Where sessions.eventid=" + eventId + " and sessions.meeting = 0 and sessions.allowQandA = 1  ORDER BY\n" +
                        " sessions.startdate COLLATE NOCASE,sessions.starttime,name\n ";

            } else {
                sessionsQuery = " SELECT  sessions.name,sessions.id,sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid, locations.name as location, locations.id as locationid, (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames FROM sessions LEFT OUTER  JOIN locations ON sessions.locationid=locations.id Where sessions.eventid = " + eventId + " and sessions.meeting = 0 and sessions.allowQandA = 1  ORDER BY sessions.startdate COLLATE NOCASE,sessions.starttime, sessions.name";
            }
        }
        // Must come last, because it needs the bound views, sessionsQuery and the ratings flags
        // set above.
        setupTabs();

    return v;

    }

    // Converts a time such as "14h30" into 12-hour form ("02:30 PM")
    private String formatTime(String inputStartTime) {
        // Expects a numeric hour before "h" and a minutes part after it. The minutes are copied
        // verbatim, and a non-numeric hour returns the input unchanged.
        String start;
        String split[] = inputStartTime.split("h");
        int i = 0;
        try {
            i = Integer.parseInt(split[0]);
        } catch (NumberFormatException e) {
            return inputStartTime;
        }
        // Hours 12 to 23 become PM: 12 stays "12", and 13 becomes "01" through the zero padding
        // for results below 10. For example, "14h30" gives 14 - 12 = 2, which becomes "02:30 PM".
        if (i >= 12 && i != 24) {
            if ((i - 12) == 0) {
                start = "12" + ":" + split[1] + " PM";
            } else if (10 > (i - 12))
                start = "0" + (i - 12) + ":" + split[1] + " PM";
            else
                start = (i - 12) + ":" + split[1] + " PM";
        } else {

            // Hour 24 and hour 0 both become "00", so "24h15" and "0h15" each give "00:15 AM".
            // Other morning hours are padded, so "9h05" gives "09:05 AM".
            if (i == 24)
                i = 00;
            if (10 > i)
                start = "0" + i + ":" + split[1] + " AM";
            else
                start = i + ":" + split[1] + " AM";
        }
        return start;
    }
}
