/*
 * Shows check-in counters for one parent and a list of attendees whose rows can check a person in
 * or out. onActivityCreated reads the parenttype, parentid and eventid arguments, then wires the
 * counters, theme colours, click listeners and receivers. onResume refreshes the counts, starts a
 * sync and listens for count updates until onPause. loadAttendees fills the list from
 * tmp_registrant for the current event. Row buttons hand the row's scan code to the shared
 * CheckinCounts instance, and the options menu holds a sync button and an expanded search field
 * whose submits start a SearchTask.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.AbstractListActivity;
import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.modules.checkin.data.CheckinSyncTask;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.search.SearchTask;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.SearchMenuController;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class CheckinListFragment extends AbstractListActivity implements SearchMenuController.TextChangedListener {
    /**
     * Registered in onResume for the package's checkin_count_updated action and unregistered in
     * onPause.
     */
    private BroadcastReceiver receiver = new FragmentCheckinReceiver(this);
    Handler handler = new Handler();
    Runnable refresh = new CheckinRefreshRunnable(this);
    /**
     * True between onResume and onPause.
     */
    boolean resumed;
    /**
     * Built once in onActivityCreated; both row click listeners route check-in and check-out
     * through it.
     */
    private CheckinCounts checkinManager;
    private TextView totalView;
    private TextView inView;
    private TextView outView;
    private CheckinAttendeeAdapter attendeeAdapter;

    private String eventId;
    private SearchMenuController searchView;
    /**
     * Read by the adapter for every row it binds; set from the event's checkinsettings row.
     */
    private boolean checkoutEnabled;

    /**
     * Builds a fresh CheckinCounts from the same arguments on every call and writes its totals
     * into the three counter views. Each view is skipped while it is still null, as it is before
     * onActivityCreated looks it up.
     */
    final void getGridView() {
        CheckinCounts c = new CheckinCounts(getActivity(), getArguments().getString("parenttype"), getArguments().getString("parentid"));
        int total = c.getTotal();
        int out = c.getOut();
        int in = c.getIn();
        if (totalView != null) {
            totalView.setText(total + "");
        }
        if (inView != null) {
            inView.setText(in + "");
        }
        if (outView != null) {
            outView.setText(out + "");
        }
    }

    final void loadAttendees() {
        // escape quotes, the id is embedded in the SQL text
        String safeEventId = eventId == null ? null : eventId.replace("'", "''");
        // IFNULL keeps a missing first or last name from nulling the whole concatenation, so a
        // registrant with neither still gets the name " ".
        List<ContentRecord> records = DatabaseHelper.queryRaw(String.format("SELECT id, IFNULL(firstname, '') || ' ' || IFNULL(name, '') AS name, imageurl, scancode FROM tmp_registrant WHERE eventid == '%1$s' ORDER BY firstname, name", safeEventId));

        List<Object> objects = new ArrayList<Object>();
        for (ContentRecord record : records) {
            // The scan code goes into the item so the row listeners can pass it to checkIn or
            // checkOut; an empty imageurl is what the adapter treats as show-the-initial.
            objects.add(new ListItem(record.getText("scancode"), record.getText("name"), null, null, record.getTextOrDefault("imageurl", "")));
        }

        attendeeAdapter = new CheckinAttendeeAdapter(getActivity(), objects);
        setListAdapter(attendeeAdapter);

        // The adapter is installed even for an empty result, so the list is cleared before the
        // no-results dialog appears.
        if (records.size() == 0) {
            DialogUtils.showOkDialogWithTitle(getActivity(), false, "", ThemeColors.getText("inbox_error_no_results"));
        }
    }

    /**
     * Reuses the no-content area as a start-typing prompt; it is shown when the view is created
     * and whenever an empty query is submitted.
     */
    private void showSearchPlaceholder() {
        TextViewHelper.setTextById(rootView, R.id.no_content_text, "checkin_label_start_typing");
        ImageView p = (ImageView) rootView.findViewById(R.id.no_content_img);
        p.setImageResource(R.drawable.placeholder_search_contacts);

        rootView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null) {
            // Pairs with the registration in onResume, so count updates stop arriving while the
            // fragment is paused.
            context.unregisterReceiver(receiver);
        }
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are first shown from local data, then a CheckinSyncTask is started.
        getGridView();
        new CheckinSyncTask(getContext()).execute();
        Context context = getContext();
        if (context != null) {
            // The action is prefixed with the package name, so a package a.b listens for
            // a.b.checkin_count_updated.
            context.registerReceiver(receiver, new IntentFilter(context.getPackageName() + ".checkin_count_updated"));
        }

        resumed = true;
        // resumed is set before refresh is posted, and onPause clears it again.
        handler.post(refresh);
    }

    @Override
    public void onQueryTextSubmit(String query) {
        // An empty query returns to the placeholder instead of searching; any other text hides it
        // and runs a SearchTask that reports to CheckInProgressListener.
        if (query.equals("")) {
            showSearchPlaceholder();
        } else {
            rootView.findViewById(R.id.no_content).setVisibility(View.GONE);
            new SearchTask(new CheckInProgressListener(this), getActivity()).execute(query);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int unused) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu, which adds the sync and search
        // items, is not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Navigator2.trackScreen(this, Navigator2.buildScreenArgs("93", "list", null));

        // Kept for the row click listeners; getGridView builds its own instance for counting.
        checkinManager = new CheckinCounts(getActivity(), getArguments().getString("parenttype"), getArguments().getString("parentid"));
        eventId = getArguments().getString("eventid");
        // True when the event's disablecheckout setting is anything other than "0"; a missing
        // value counts as "0".
        checkoutEnabled = !DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", eventId).getTextOrDefault("disablecheckout", "0").equals("0");

        TextViewHelper.setTextById(getView(), R.id.checkins_in_lbl, "checkin_label_currently_in");
        TextViewHelper.setTextById(getView(), R.id.checkins_total_lbl, "checkin_label_checked_in");
        TextViewHelper.setTextById(getView(), R.id.checkins_out_lbl, "checkin_label_checked_out");

        totalView = (TextView) getView().findViewById(R.id.checkins_total);
        inView = (TextView) getView().findViewById(R.id.checkins_in);
        outView = (TextView) getView().findViewById(R.id.checkins_out);

        TextViewHelper.setEditTextHintById(getView(), R.id.search_box, "general_label_search");
        // Set colors
        getView().findViewById(R.id.checkins_counter_wrapper).setBackgroundColor(ThemeColors.getColor("actionbarBackgroundColor"));
        getView().findViewById(R.id.checkins_counter_border_1).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));
        getView().findViewById(R.id.checkins_counter_border_2).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));

        ((TextView) getView().findViewById(R.id.checkins_in_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
        ((TextView) getView().findViewById(R.id.checkins_total_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
        ((TextView) getView().findViewById(R.id.checkins_out_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
        totalView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        // The counter blocks are looked up through the activity, and each gets a listener class
        // that is given this fragment.
        getActivity().findViewById(R.id.checkins_total_ll).setOnClickListener(new CheckedInClickListener2(this));

        inView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        getActivity().findViewById(R.id.checkins_in_ll).setOnClickListener(new CheckedInClickListener(this));

        outView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        getActivity().findViewById(R.id.checkins_out_ll).setOnClickListener(new CheckedOutClickListener(this));

        // offlineReceiver and onlineReceiver are inherited fields; this fragment only supplies
        // their instances.
        offlineReceiver = new NoInternetReceiver5(this);

        onlineReceiver = new DismissMessageReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so a kept rootView is detached from its old container
        // before being returned again. The first call inflates it without attaching and leaves
        // that to the fragment machinery.
        if (rootView != null) { // reuse the already inflated view
            viewReused = true;
            ViewGroup oldParent = (ViewGroup) rootView.getParent();
            if (oldParent != null) {
                oldParent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.registrant_listview, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every created view starts on the search prompt, including a reused one.
        showSearchPlaceholder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // 44 is the id given to the sync item in onCreateOptionsMenu; the click is still passed on
        // to the superclass.
        if (itemId == 44) {
            new CheckinSyncTask(getContext()).execute();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The unsynced count only picks the icon; both branches add the same item with id 44,
        // always shown in the action bar.
        int unsyncedCount = DatabaseHelper.countWhere("checkins", "synced", "0");

        if (unsyncedCount > 0) {
            MenuItem syncItem = menu.add(0, 44, 0, "refresh");
            syncItem.setIcon(R.drawable.navbar_sync_unsynceditems);
            syncItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            MenuItem syncItem = menu.add(0, 44, 0, "refresh");
            syncItem.setIcon(R.drawable.navbar_sync);
            syncItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        searchView = new SearchMenuController(getContext(), this);
        searchView.onCreateOptionsMenu(menu, inflater);

        //And finally expand the view (The search field)
        MenuItem _searchItem = menu.findItem(R.id.search);
        // findItem relies on SearchMenuController having added an item with id search; expanding
        // it opens the field at once, without a tap on the icon.
        _searchItem.expandActionView();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Row checkout button: passes the row's scan code to checkOut, with a CheckoutScanCallback
     * that holds this listener and the row view.
     */
    class CheckoutClickListener implements View.OnClickListener {
        final CheckinListFragment fragment = CheckinListFragment.this;
        private ListItem item;
        View rowView;

        public CheckoutClickListener(ListItem item, View rowView) {
            this.item = item;
            this.rowView = rowView;
        }

        @Override
        public void onClick(View v) {
            checkinManager.checkOut(item.getScanCode(), new CheckoutScanCallback(this, rowView));
        }
    }

    /**
     * Row check-in button: passes the row's scan code to checkIn, with a HighlightScanCallback
     * that holds this listener and the row view.
     */
    class CheckinClickListener implements View.OnClickListener {
        final CheckinListFragment owner = CheckinListFragment.this;
        private ListItem item;
        private View rowView;

        public CheckinClickListener(ListItem item, View rowView) {
            this.item = item;
            this.rowView = rowView;
        }

        @Override
        public void onClick(View v) {
            checkinManager.checkIn(item.getScanCode(), new HighlightScanCallback(this, rowView));
        }
    }

    /**
     * Keeps its own copy of the items, and getCount and getItem read that copy rather than the
     * list held by the base ArrayAdapter.
     */
    private class CheckinAttendeeAdapter extends ArrayAdapter<Object> {
        private List<Object> items = new ArrayList<Object>();

        public CheckinAttendeeAdapter(Context context, List<Object> objects) {
            super(context, 0, objects);
            items.addAll(objects);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View thisView = convertView;

            // Fonts are applied only when a row is inflated; a recycled row already has them.
            if (thisView == null) {
                // LayoutInflator to call external xml layout ()
                LayoutInflater inflater = LayoutInflater.from(getContext());
                thisView = inflater.inflate(R.layout.cell_checkin_out, parent, false);
                ViewHelper.applyFonts((ViewGroup) thisView);
            }

            ListItem item = (ListItem) getItem(position);

            // Create view objects
            ImageView image = (ImageView) thisView.findViewById(R.id.icon);
            TextView initial = (TextView) thisView.findViewById(R.id.initial);
            TextView text = (TextView) thisView.findViewById(R.id.text);
            TextView subText = (TextView) thisView.findViewById(R.id.sub1);
            View checkIn = thisView.findViewById(R.id.checkin);
            View checkOut = thisView.findViewById(R.id.checkout);

            // If checkout-actio is disabled, hide checkout button
            if (checkoutEnabled) {
                checkOut.setVisibility(View.GONE);
            }
            // Load icon
            if (item.getImageUrl().equals("")) {
                initial.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                initial.setText(DensityUtils.getInitial(item.getName()).toUpperCase());
            } else {
                initial.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                ImageUtil.showImage(image, item.getImageUrl());
            }
            text.setText(item.getName());

            // Hide subText
            subText.setVisibility(View.GONE);

            // New listeners are made on every bind, so a recycled row acts on its current item and
            // not on the one it first showed.
            checkIn.setOnClickListener(new CheckinClickListener(item, thisView));
            checkOut.setOnClickListener(new CheckoutClickListener(item, thisView));

            return thisView;

        }
    }
}
