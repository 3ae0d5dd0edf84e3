/*
 * Shows an event's non-meeting sessions as a swipeable pager with one list page per day, and picks
 * its start page by matching each day against today's date. onActivityCreated reads the distinct
 * session dates and builds a SessionFragment for each day that has at least one session. The
 * display label for each kept day goes into dates in the same order, so a page index also indexes
 * its label. onPageSelected and the prev/next arrows share currentPage and keep the title and
 * arrow visibility in step with the pager. Each SessionFragment loads its day with one query and
 * turns the rows into group headers, highlighted entries and labelled list items.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventNavigator;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.RoundedLabelView;
import com.melvovio.app.views.SwipeEnablerViewpager;
import com.melvovio.deutschepostag36783.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionDatePagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    /**
     * Assigned in onActivityCreated; the arrow listeners that call nextPage and previousPage are
     * attached later in that same method.
     */
    private SwipeEnablerViewpager viewPager;
    private String eventid;
    /**
     * Index of the shown page, written by onPageSelected and also stepped by the arrow handlers
     * before they move the pager.
     */
    private int currentPage = 0;

    /**
     * Records a page view on every resume under the launcherid argument, or null when that
     * argument is absent.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackPageView(
                "launcher",
                getArguments().getString("launcherid", null)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and handed back again when the view is recreated;
        // viewReused marks that case.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.session_viewpager, container, false);
        }
        else {
            viewReused = true;
            // A reused view can still be attached to its previous container, and Android will not
            // add a view that already has a parent, so it is detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Serves a fixed list of page fragments built ahead of time by onActivityCreated, so getItem
     * returns the existing instance for a position instead of creating one.
     */
    private static class SessionFragmentPagerAdapter extends FragmentPagerAdapter
    {
        List<Fragment> pages;

        public SessionFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.pages = list;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    private SessionFragmentPagerAdapter pageAdapter;
    /**
     * One display label per page in pager order; an entry is an empty string when its stored date
     * could not be parsed.
     */
    private List<String> dates;

    /**
     * The prev arrow is hidden on page 0 and next on the last page; with three pages, selecting 1
     * shows both arrows and selecting 2 hides next.
     */
    @Override
    public void onPageSelected(int page) {
        currentPage = page;
        if (dates.size() > page) {
            if (dates.get(page) != null) {
                TextView txt = (TextView) getView().findViewById(R.id.group);
                txt.setText(dates.get(page));
                if (page == 0) {
                    getView().findViewById(R.id.prev).setVisibility(View.INVISIBLE);
                } else {
                    getView().findViewById(R.id.prev).setVisibility(View.VISIBLE);
                }

                if (page == pageAdapter.getCount() - 1) {
                    getView().findViewById(R.id.next).setVisibility(View.INVISIBLE);
                } else {
                    getView().findViewById(R.id.next).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Stops on the last page; currentPage is incremented before the move, and onPageSelected then
     * stores the same value again.
     */
    public void nextPage() {
        if (currentPage != pageAdapter.getCount() -1){
            viewPager.setCurrentItem(++currentPage);
        }
    }

    /**
     * Stops on page 0; currentPage is decremented before the move, mirroring nextPage.
     */
    public void previousPage() {
        if (currentPage != 0){
            viewPager.setCurrentItem(--currentPage);
        }
    }

    /**
     * Both arrows use this fragment as their listener and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                nextPage();
                break;
            case R.id.prev:
                previousPage();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Navigator2.routeToFragment(this, Navigator2.buildRoute("93","list", null));
        // Event whose sessions are shown; it is handed to every day page and used in each query.
        eventid = getArguments().getString("eventid");

        viewPager = (SwipeEnablerViewpager) getView().findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(this);

        // Both arrow icons and the title take the top tab text colour, and the navigation bar
        // takes the top tab background colour.
        ViewStyler.tintDrawableMultiply(
                getActivity(),
                R.drawable.icon_menu_back,
                ThemeColors.getColor("topTabTextColor")
        );
        ViewStyler.tintDrawableMultiply(
                getActivity(),
                R.drawable.icon_menu_forward,
                ThemeColors.getColor("topTabTextColor")
        );
        ((ImageView)getView().findViewById(R.id.prev)).setImageResource(R.drawable.icon_menu_back);
        ((ImageView)getView().findViewById(R.id.next)).setImageResource(R.drawable.icon_menu_forward);
        ((TextView) getView().findViewById(R.id.group)).setTextColor(ThemeColors.getColor("topTabTextColor"));
        getView().findViewById(R.id.navigation).setBackgroundColor(ThemeColors.getColor("topTabBackgroundcolorHigh"));
        ((ImageView) getView().findViewById(R.id.prev)).setImageResource(R.drawable.icon_menu_back);
        getView().findViewById(R.id.prev).setOnClickListener(this);
        ((ImageView) getView().findViewById(R.id.next)).setImageResource(R.drawable.icon_menu_forward);
        getView().findViewById(R.id.next).setOnClickListener(this);

        // Stored dates use a day/month/year pattern and are shown as abbreviated weekday, day of
        // month and month name, both in English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat niceSDF = new SimpleDateFormat("EEE dd MMMM", Locale.ENGLISH);

        // When the event has a module of type "43", every day page adds registration status labels
        // to sessions that require registration.
        boolean isStatusMod = EventNavigator.hasModuleType(
                EventSession.getInstance().getEventId(),
                "43"
        );

        // Distinct dates of the event's non-meeting sessions, ordered by start date, with the
        // event id escaped into the SQL literal.
        List<ContentRecord> list = DatabaseHelper.queryRaw("SELECT DISTINCT date FROM sessions WHERE eventid == "+DatabaseUtils.sqlEscapeString(String.valueOf(eventid))+" AND meeting = '0' ORDER BY startdate ASC");

        List<Fragment> sessionFragments = new ArrayList<Fragment>();
        dates = new ArrayList<String>();
        // count is the number of pages kept so far, which is also the index the next kept page
        // gets; startpage takes count when the parsed date is today.
        int count = 0;
        int startpage = 0;

        for (ContentRecord rec : list) {
            SessionFragment frag = SessionFragment.newInstance(rec.getText("date"), eventid, isStatusMod);
            // Stays empty if the stored date cannot be parsed, so that day's label is an empty
            // string.
            String date = "";
            try {
                Date dat = sdf.parse(rec.getText("date"));
                date = niceSDF.format(dat);

                Calendar cal = Calendar.getInstance();
                cal.setTime(dat);
                // Calendar.getInstance() holds the current time in the default time zone, so the
                // match is against the device's today.
                Calendar cal2 = Calendar.getInstance();

                // Both the day of the year and the year are compared when picking the start page.
                if (cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                        && cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                    startpage = count;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // getSessionCount queries immediately, before the page is attached; days with no
            // sessions get neither a page nor a label, keeping dates and sessionFragments the same
            // length.
            int sessionCount = frag.getSessionCount();
            if (sessionCount > 0) {
                dates.add(date);
                sessionFragments.add(frag);
                count++;
            }
        }

        // The initial title and arrow state are set here for page 0, since the first page is shown
        // before any onPageSelected call.
        if (dates.size() > 0) {
            if (dates.get(0) != null) {
                TextView txt = (TextView) getView().findViewById(R.id.group);
                txt.setText(dates.get(0));
            }
        }
        getView().findViewById(R.id.prev).setVisibility(View.INVISIBLE);

        // With zero or one page there is nowhere to move, so the next arrow stays hidden.
        if(sessionFragments.size() <= 1){
            getView().findViewById(R.id.next).setVisibility(View.INVISIBLE);

        } else {
            ViewStyler.showView(R.id.next, rootView);
        }

        // The pages are nested inside this fragment, so they are managed by its child fragment
        // manager.
        pageAdapter = new SessionFragmentPagerAdapter(getChildFragmentManager(), sessionFragments);
        viewPager.setAdapter(pageAdapter);
        // Opens on the page picked in the loop, or page 0 when no date matched today.
        viewPager.setCurrentItem(startpage);

        // Creates the receivers held in offlineReceiver and onlineReceiver, each bound to this
        // fragment.
        offlineReceiver = new NoInternetReceiver2(this);
        onlineReceiver = new ConnectivityReceiver(this);
    }

    /**
     * Lists the sessions of a single event day.
     */
    public static class SessionFragment extends ListFragment {
        private String date;
        private String eventId;
        private boolean isStatusMod;

        /**
         * The fields are set directly as well as stored in the arguments, so getSessionCount works
         * before the fragment is attached; onActivityCreated later reloads them from the
         * arguments.
         */
        public static SessionFragment newInstance(String date, String eventid, boolean isStatusMod) {
            SessionFragment fragment = new SessionFragment();
            fragment.date = date;
            fragment.eventId = eventid;
            fragment.isStatusMod = isStatusMod;
            Bundle args = new Bundle();
            args.putString("date", date);
            args.putString("eventid", eventid);
            args.putBoolean("isStatusMod", isStatusMod);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Counts the rows for this event and date joined with speaker_session and parses the count
         * column of the single result row; the pager drops a day whose count is 0.
         */
        public int getSessionCount() {
            String query = "SELECT COUNT(sessions.id) AS count FROM sessions LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid WHERE sessions.eventid == "+DatabaseUtils.sqlEscapeString(String.valueOf(eventId))+" AND date == "+DatabaseUtils.sqlEscapeString(String.valueOf(date));
            return Integer.parseInt(DatabaseHelper.queryRaw(query).get(0).getText("count"));
        }

        /**
         * Builds the list contents in three parts. Each non-empty group name is added once as a
         * header string before its first session, and every row becomes a ListItem. Rows with a
         * premium title also go, with that title once, into a section moved to the front. Example:
         * A and B in group G, with B carrying premium P, give [G, A, B] and [P, B], returned as
         * [P, B, G, A, B].
         */
        public List<Object> buildItems(Cursor c){
            List<Object> objects = new ArrayList<Object>();
            List<Object> highlightedObjects = new ArrayList<Object>();
            // Time zone used to convert the start and end times for display.
            String timezoneid = DeviceIds.getTimeZoneId(getActivity(), EventSession.getInstance().getEventId());

            final String strFull = ThemeColors.getString("session_label_full");
            final int clrFull = Color.rgb(0xe7,0x4c,0x3c);

            final String strClosed = ThemeColors.getString("session_label_closed");
            final int clrClosed = Color.rgb(0xe7,0x4c,0x3c);

            final String strRegistrationRequired = ThemeColors.getString("session_label_registrationrequired");
            final int clrRegistrationRequired = Color.rgb(0xf3,0x9c,0x12);

            final String strRegistered = ThemeColors.getString("session_label_registered");
            final int clrRegistered = Color.rgb(0x2e,0xcc,0x71);


            // An empty cursor yields an empty list.
            if(c.moveToFirst()) {
                String name = null;
                String groupname = null;
                String tag = null;
                String speaker_name = null;
                String time = null;
                String endtime = null;
                String premium = null;
                String id = null;

                int indexDate = -1, indexName = -1, indexGroup = -1, indexSpeaker = -1, indexTime = -1, indexEndTime = -1, indexid = -1, indexTag = -1, indexPrem = -1;
                ListItem li;

                do {

                    // Column indexes are looked up on the first row and reused for every later
                    // row.
                    if (indexDate == -1) {
                        indexDate  = c.getColumnIndex("date");
                        indexName  = c.getColumnIndex("name");
                        indexGroup = c.getColumnIndex("groupname");
                        indexSpeaker = c.getColumnIndex("speakernames");
                        indexTime = c.getColumnIndex("starttime");
                        indexEndTime = c.getColumnIndex("endtime");
                        indexid = c.getColumnIndex("id");
                        indexTag = c.getColumnIndex("tag");
                        indexPrem = c.getColumnIndex("premium");
                    }

                    id = c.getString(indexid);
                    name = c.getString(indexName);
                    tag = c.getString(indexTag);
                    speaker_name = c.getString(indexSpeaker);
                    // Times stored with an h separator are normalised to HH:mm first, so 09h30
                    // becomes 09:30.
                    time = c.getString(indexTime).replace("h", ":");
                    endtime = c.getString(indexEndTime).replace("h",":");
                    premium = c.getString(indexPrem);

                    groupname = c.getString(indexGroup);
                    // A null or empty group name becomes an empty string, which adds no header.
                    if(groupname == null || groupname.isEmpty())
                        groupname = "";

                    // Group names may contain HTML and are reduced to plain text before being
                    // compared and shown.
                    groupname = Html.fromHtml(groupname).toString();

                    // The query orders rows by group, so a header is added the first time its
                    // group appears, just ahead of that group's first session.
                    if(!objects.contains(groupname) && !groupname.equals(""))
                        objects.add(groupname);

                    // The subtitle joins the start and end times with " - ", each converted from
                    // HH:mm for the device locale in the event's time zone.
                    li = new ListItem(id, name, DateFormatter.reformatTimeForLocale(getActivity(), time, "HH:mm", timezoneid)+" - "+ DateFormatter.reformatTimeForLocale(getActivity(), endtime, "HH:mm", timezoneid), speaker_name, null, null);
                    li.setTag(tag);

                    // Status labels apply only with the status module and when the row's
                    // registrationrequired column is the string 1.
                    if(isStatusMod){
                        boolean arrCheckSession = false;
                        boolean session_registered = false;

                        if (c != null) {
                            int index = c.getColumnIndex("registrationrequired");
                            if ((index > -1) && (c.getString(index) != null) && (index > -1) && c.getString(index).equals("1"))
                                arrCheckSession = true;
                        }


                        if(arrCheckSession){
                            // The session counts as registered when persprog has any row for its
                            // id.
                            int size = DatabaseHelper.countWhere("persprog","sessionid", id);
                            session_registered = size > 0;
                            boolean isClosed = false;
                            boolean isFull = false;

                            String tmpIsClosed = c.getString(c.getColumnIndex("isclosed"));
                            isClosed = tmpIsClosed.equals("1");

                            String tmpIsFull = c.getString(c.getColumnIndex("isfull"));
                            isFull = tmpIsFull.equals("1");

                            // Full and closed labels can both appear, and the
                            // registration-required label is shown only for unregistered sessions
                            // that are neither full nor closed.
                            if (isFull) {
                                li.addLabel(new RoundedLabelView(getContext().getApplicationContext(), strFull, -1, clrFull));
                            }

                            if (isClosed) {
                                li.addLabel(new RoundedLabelView(getContext().getApplicationContext(), strClosed, -1, clrClosed));
                            }

                            if (session_registered) {
                                li.addLabel(new RoundedLabelView(getContext().getApplicationContext(), strRegistered, -1, clrRegistered));
                            } else if (!isFull && !isClosed){
                                li.addLabel(new RoundedLabelView(getContext().getApplicationContext(), strRegistrationRequired, -1, clrRegistrationRequired));
                            }
                        }
                    }

                    // The first colour metavalue of the session, when present and not blank, sets
                    // the item colour; a value without a leading # gets one added.
                    List<ContentRecord> colors = DatabaseHelper.queryWhereOrdered("metavalues", "parentType == 'session' AND type == 'color' AND parentId", id);

                    if(colors.size() > 0) {
                        String hex = colors.get(0).getText("value");

                        if(!StringUtils.isBlank(hex)) {
                            if(!hex.startsWith("#")) { hex = "#" + hex; }
                            li.setColor(hex);
                        }
                    }

                    objects.add(li);
                    // A non-null premium title marks the item highlighted and puts it in the front
                    // section under that title, which is added only once.
                    if(premium != null){
                        li.highlighted = true;
                        if(!highlightedObjects.contains(premium)){
                            highlightedObjects.add(premium);
                        }
                        highlightedObjects.add(li);
                    }
                } while (c.moveToNext());
            }
            // Highlighted entries go before everything else, so each premium session is listed
            // both at the top and in its group.
            objects.addAll(0, highlightedObjects);
            return objects;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Arguments override the fields, so a fragment recreated by the system, whose fields
            // were never set by newInstance, still knows its day and event.
            if (getArguments() != null) {
                date = getArguments().getString("date");
                eventId = getArguments().getString("eventid");
                isStatusMod = getArguments().getBoolean("isStatusMod");
            }
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            // One row per session via GROUP BY sessions.id. Tags are joined with spaces, and
            // speakers are joined as "firstname name" with commas in case-insensitive name order.
            // Rows sort by group order_value as a number descending (+0 forces numeric
            // comparison), then group name and times, which buildItems relies on to keep each
            // group together.
            String query = "SELECT sessiongroups.name AS groupname, sessions.*, sessions.starttime, sessions.endtime, GROUP_CONCAT(tagsv2.tag, ' ') AS tag," +
                    " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE))" +
                    " AS speakernames, premium.title AS premium FROM sessions LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == sessions.id AND tagsv2.itemtype == 'session'" +
                    " LEFT OUTER JOIN sessiongroups ON sessiongroups.id == sessions.sessiongroupid LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session' WHERE sessions.meeting == '0' AND sessions.eventid == ? AND date == ? GROUP BY sessions.id ORDER BY sessiongroups.order_value +0 DESC, groupname, sessions.starttime, sessions.endtime";

            // Event id and date are bound as query parameters; the cursor is closed once
            // buildItems has copied the rows out.
            Cursor testCursor = db.rawQuery(query, new String[]{String.valueOf(eventId), String.valueOf(date)});
            List<Object> list = buildItems(testCursor);
            testCursor.close();
            ListItem.TCListObjectAdapter adapter = new ListItem.TCListObjectAdapter(getActivity(),list,0,false);
            adapter.setCellLayout(R.layout.cell_session);
            setListAdapter(adapter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View listView = inflater.inflate(R.layout.listview, container, false);
            // The layout's own title view is hidden here.
            listView.findViewById(R.id.title).setVisibility(View.GONE);
            ((ListView)listView.findViewById(android.R.id.list)).setFastScrollEnabled(true);
            return listView;
        }

        @Override
        public void onListItemClick(ListView listView, View view, int position, long id) {
            // Only ListItem rows open anything; header and premium title strings are ignored. A
            // session opens in CheckinOverviewFragment under its title, with its id as parentid.
            Object obj = listView.getItemAtPosition(position);
            if(obj instanceof ListItem) {
                ListItem li = (ListItem) obj;
                Intent in = new Intent();
                in.putExtra("parenttype", "session");
                in.putExtra("parentid", li.getId());
                in.putExtra("eventid", eventId);
                Navigator.openClass(getActivity(), in, CheckinOverviewFragment.class, li.getTitle());
            }
        }
    }
}
