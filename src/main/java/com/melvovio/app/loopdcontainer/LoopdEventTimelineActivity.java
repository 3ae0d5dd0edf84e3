/*
 * Shows the events that share the access code held in EventSession. Events running today go into a
 * horizontal, snapping carousel, and every other event goes into a vertical list under
 * month-header strings. onCreate reads and clears the session id, loads the events, and attaches
 * each event's venue name as "address". It builds both adapters and the update banner. The search
 * menu attaches expand and query listeners to the activity. EventListAdapter draws the list rows,
 * and its filter swaps the list adapter for one over the matching records.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.EventOpener;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UpdateChecker;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import cz.intik.overflowindicator.OverflowPagerIndicator;
import cz.intik.overflowindicator.SimpleSnapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoopdEventTimelineActivity extends BaseActivity {


    private LinearLayout updateBox;
    private TextView updateText;
    private Button updateButton;
    private MenuItem searchItem;
    private int todayDate;
    EventListAdapter eventAdapter;
    /**
     * Mixed list: month-label Strings act as headers and ContentRecord entries are event rows;
     * filter reads this full list.
     */
    List listItems = new ArrayList();
    private ListView listView;
    private String accessKey = null;
    /**
     * Matches from the last filter call; cleared at the start of each filter.
     */
    List filteredItems = new ArrayList();
    /**
     * Expects a yyyyMMdd or yyyy-MM-dd string: dashes are removed, then fixed character positions
     * give year, month and day. The Date constructor takes year minus 1900 and a zero-based month,
     * so month "03" becomes 2. A shorter or non-numeric string throws.
     */
    private Date parseDate(String dateStr) {
        String d = dateStr.replace("-","");
        int year = Integer.parseInt(d.substring(0, 4));
        int month = Integer.parseInt(d.substring(4, 6));
        int day = Integer.parseInt(d.substring(6, 8));
        return new Date(year - 1900, month - 1, day);
    }

    private String formatDayLabel(String dateStr) {
        return DateFormatter.formatWithPattern(getApplicationContext(),parseDate(dateStr), "EEE d");
    }

    private String formatMonthLabel(String dateStr) {
        return DateFormatter.formatWithPattern(getApplicationContext(), parseDate(dateStr), "MMMM yyyy");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is consumed here and cleared, so a later read of the session finds no id.
        accessKey =EventSession.getInstance().getEventId();
        EventSession.getInstance().clearEventId();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loopd_events);
        ViewStyler.setActionBarTitle(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // Today as a yyyyMMdd integer, so it compares numerically with event dates once their
        // dashes are removed; the English locale keeps the digits parseable.
        todayDate = Integer.parseInt(dateformat.format(c.getTime()));
        List eventList = EventOpener.queryEventsSharingAccessCode(accessKey, true);
        List<ContentRecord> currentAndUpcomingEvents = new ArrayList<ContentRecord>();
        for (Object obj: eventList) {
            ContentRecord event = (ContentRecord) obj;
            String eventId = event.getTextOrDefault("id", "");
            // The venue name is stored on the event as "address" so row rendering and filter can
            // read it like any other field.
            ContentRecord venue=DatabaseHelper.queryFirstWhere("venues","eventid",eventId);
            event.values.put("address",venue.getTextOrDefault("name",null));
            // Inclusive range check on yyyyMMdd integers. A missing dateto defaults to 0, which is
            // below today, so such an event never counts as current and goes to the list instead.
            if (Integer.parseInt(event.getTextOrDefault("datefrom", "0").replace("-", "")) <= todayDate && todayDate <= Integer.parseInt(event.getTextOrDefault("dateto", "0").replace("-",""))) {
                currentAndUpcomingEvents.add(event);
            } else {
                if (event.hasValue("datefrom")) {
                    String monthLabel = formatMonthLabel(event.getText("datefrom"));
                    // A month header is added only the first time its label appears, so events of
                    // one month sit under one header only when they arrive together.
                    if (!listItems.contains(monthLabel)) listItems.add(monthLabel);
                }
                // Events without datefrom are added with no header before them.
                listItems.add(event);
            }
        }
        listView = (ListView) findViewById(R.id.listView);
        eventAdapter = new EventListAdapter(this, listItems);
        listView.setAdapter(eventAdapter);
        listView.setOnItemClickListener(new EventItemClickListener(this));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        TimelineEventsAdapter adapter = new TimelineEventsAdapter(this, currentAndUpcomingEvents);
        recyclerView.setAdapter(adapter);
        OverflowPagerIndicator overflowIndicator = (OverflowPagerIndicator) findViewById(R.id.view_pager_indicator);
        // The page indicator and snap helper are attached only when the carousel holds more than
        // one event; otherwise the indicator is hidden.
        if (currentAndUpcomingEvents.size() > 1) {
            overflowIndicator.attachToRecyclerView(recyclerView);
            final SimpleSnapHelper wormDotsIndicator = new SimpleSnapHelper(overflowIndicator);
            wormDotsIndicator.attachToRecyclerView(recyclerView);
        } else {
            overflowIndicator.setVisibility(View.GONE);
        }
        updateText = (TextView) findViewById(R.id.text_view_update_text);
        ViewStyler.applyTextFont(updateText);
        updateText.setTextColor(Localization.ThemeColors.getColor("textcolor"));
        updateText.setText(Localization.ThemeColors.getTranslation("update_app_label_update_available_android"));
        updateButton = (Button) findViewById(R.id.button_update_text);
        updateButton.setText(Localization.ThemeColors.getTranslation("update_app_action_update"));
        updateButton.setTextColor(Localization.ThemeColors.getColor("textcolorButtons"));
        updateButton.setBackgroundColor(Localization.ThemeColors.getColor("buttonBackgroundColor"));
        updateBox = (LinearLayout) findViewById(R.id.linear_update_box);
        // The update banner is visible only when UpdateChecker reports that the user should be
        // told.
        if (UpdateChecker.shouldNotifyUser(this)) {
            updateBox.setVisibility(View.VISIBLE);
        } else {
            updateBox.setVisibility(View.GONE);
        }
        // The update button opens the app's store page.
        updateButton.setOnClickListener(new UpdateButtonClickListener(this));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchItem = menu.findItem(R.id.search);
        searchItem.setIcon(ViewStyler.tintDrawable(searchItem.getIcon(), Localization.ThemeColors.getColor("navigationColor")));
        // Always shown in the action bar, with its search view collapsing back to the icon.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) searchItem.getActionView();
        searchItem.setVisible(true);
        searchItem.setOnActionExpandListener(new TopPartExpandListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * class to handle listing of events
     */
    class EventListAdapter extends ListItem.TCListObjectAdapter {
        /**
         * The same list passed to the superclass, kept so getView can branch on each item's type.
         */
        private List items;
        private LayoutInflater inflater;

        public EventListAdapter(Context context, List items) {
            super(context, items);
            this.items = items;
            inflater = LoopdEventTimelineActivity.this.getLayoutInflater();
        }
        /**
         * Return the view for each list item
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object listItem = items.get(position);
            // Exact class test: only ContentRecord rows get the event cell, and everything else,
            // such as month-header strings, is drawn by the superclass. Event rows are inflated
            // fresh each time and convertView is not reused.
            if (listItem.getClass() == ContentRecord.class) {
                ContentRecord event = (ContentRecord) listItem;
                View rowView = inflater.inflate(R.layout.cell_loopd_event_cell, parent, false);
                TextView eventName = (TextView) rowView.findViewById(R.id.text);
                TextView eventAddress = (TextView) rowView.findViewById(R.id.location);
                TextView dateFrom = rowView.findViewById(R.id.event_start_date);
                TextView dateTo = rowView.findViewById(R.id.event_end_date);
                ImageView eventLogo = (ImageView) rowView.findViewById(R.id.icon);
                TextView initial = (TextView) rowView.findViewById(R.id.initial);
                eventName.setText(event.getText("name"));

                if (event.hasValue("address")) {
                    eventAddress.setText(event.getText("address"));
                } else {
                    // Without an address the whole location wrapper is hidden, not only the text.
                    rowView.findViewById(R.id.location_wrapper).setVisibility(View.GONE);
                }

                String dateFromStr = event.getTextOrDefault("datefrom", "");
                String dateToStr = event.getTextOrDefault("dateto", "");
                // The start day is formatted as short weekday plus day of month through
                // DateFormatter; an empty datefrom leaves the text blank.
                dateFrom.setText(dateFromStr.isEmpty() ? "" : formatDayLabel(dateFromStr));
                // A one-day event, or one with no end date, shows only the start day; otherwise the
                // end day goes under a dash on a new line.
                if (dateFromStr.equals(dateToStr) || dateToStr.isEmpty()) {
                    dateTo.setVisibility(View.GONE);
                } else {
                    dateTo.setText("-" + "\n" + formatDayLabel(dateToStr));
                }
                // A logo replaces the initials view; without a logo, the initials from the name
                // are shown only when they are not blank.
                if (event.hasValue("eventlogo")) {
                    initial.setVisibility(View.GONE);
                    eventLogo.setVisibility(View.VISIBLE);
                    ImageUtil.showImage(eventLogo, event.getText("eventlogo"));
                } else {
                    eventLogo.setVisibility(View.GONE);
                    String initialText = DensityUtils.getInitials(event.getText("name")).toUpperCase();
                    if (!StringUtils.isBlank(initialText)) {
                        initial.setVisibility(View.VISIBLE);
                        initial.setText(initialText);
                        initial.setBackgroundResource(R.drawable.initial_bg_rounded_rectangle);
                    }
                }
                return rowView;
            } else {
                return super.getView(position, convertView, parent);
            }
        }

        /**
         * An empty query restores the full list. Otherwise a record matches when its name or
         * address contains the lowercased query, compared in lower case; duplicates are skipped.
         * Only ContentRecord items are checked, so month headers drop out of filtered results.
         */
        public void filter(String text) {
            filteredItems.clear();
            if(text.isEmpty()){
                showItems(listItems);
            } else {
                text = text.toLowerCase();
                for(Object item: listItems){
                    if (item instanceof ContentRecord) {
                        ContentRecord record = (ContentRecord) item;
                        if ((record.getText("name") != null && record.getText("name").toLowerCase().contains(text) || record.getText("address") != null && record.getText("address").toLowerCase().contains(text)) && !filteredItems.contains(record)){
                            filteredItems.add(record);
                        }
                    }
                    showItems(filteredItems);
                }
            }
        }

        /**
         * The adapter is cleared before a new EventListAdapter over the given items is set, so the
         * ListView is rebuilt from that list.
         */
        public void showItems(List items) {
            listView.setAdapter(null);
            listView.setAdapter(new EventListAdapter(getContext(), items));
        }
    }

}
