/*
 * Searches the current event's registrants in the local database, lets the user filter them by
 * typed text, and checks a registrant in or out from a list row. Android calls onCreate, which
 * reads the arguments, then onCreateView and initViews, which build the list and counter strip,
 * then onViewCreated, which starts listening for count updates. A tap in RegistrantAdapter builds
 * a TagObject and hands it to the inherited queueCheckInUpload or queueCheckOutUpload.
 * performTask2 then resolves the scan code and runs checkIn or checkOut, and onTaskCompleted
 * routes on the record's "result" key. The fragment and the adapter share the adapter's item lists
 * and the checkoutDisabled flag.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.modules.checkin.data.CheckinSyncTask;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.deutschepostag36783.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends CheckInOutTask and overrides performTask2, onTaskCompleted and onTaskCancelled, which
 * drive the check-in and check-out work started from the list rows.
 */
public class RegistrantSearchFragment extends CheckInOutTask
{
    /**
     * Record most recently passed to openDetail; selectedPosition below holds its row index.
     */
    private ContentRecord selectedRegistrant;
    /**
     * Taken from the "parenttype" and "parentid" arguments and passed unchanged to CheckinCounts,
     * checkIn, checkOut and the detail intent.
     */
    protected String parentType, parentId;
    protected RecyclerView recyclerView;

    protected RegistrantAdapter adapter;
    protected View rootView7;
    protected MenuItem searchMenuItem;
    protected SearchView searchView;

    private View messageView;
    private TextView messageTitle;
    private TextView messageDesc;
    private TextView totalView;
    private TextView checkedInView;
    private TextView checkedOutView;
    private View errorView;

    /**
     * Comes from the "intent_extra_open_search" argument and defaults to false. When true, the
     * counter strip is shown and the search field opens already expanded.
     */
    private boolean showCounters;

    /**
     * onCreate overwrites this whenever arguments exist, so it can become null if the
     * "checkInType" key is absent. Every comparison puts the constant first, so a null value
     * simply counts as "not scanwithdetailpages".
     */
    private String checkInType = "fastscan";// default check-in type
    /**
     * Set from the event's check-in settings in initViews. RegistrantAdapter reads it on every
     * bind to hide or show the check-out button.
     */
    private boolean checkoutDisabled = false;
    protected boolean showRefreshOption = true;
    /**
     * Decides what an empty query shows: no rows when true, the full loaded list when false.
     */
    protected boolean clearOnEmptyQuery = true;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView; the two calls must stay
     * paired.
     */
    private BroadcastReceiver countUpdateReceiver = new ConnectivityReceiver2(this);
    private int selectedPosition = -1;

    /**
     * Turns a raw error string into one of three localized messages. Both the English server texts
     * and the already-localized strings are accepted. For example, "Invalid registrant" becomes
     * the invalid-code label, and any unknown text becomes the generic "something wrong" message.
     * error must not be null, because error.equals is called on it; onTaskCompleted passes "" as
     * the default.
     */
    private void showErrorMessage(String error)
    {
        String message = Localization.ThemeColors.getString("general_alert_message_something_wrong");
        String problemMessage = Localization.ThemeColors.getString("checkin_label_access_denied");
        String invalidMessage = Localization.ThemeColors.getString("checkin_label_invalid_code");

        // The literal is compared first, so the first test cannot throw; the second test would
        // throw on a null error.
        if ("Invalid registrant".equals(error) || error.equals(invalidMessage))
        {
            message = invalidMessage;
        } else if (error.equalsIgnoreCase("Permission denied! Session is restricted for this registrant.") || error.equals(problemMessage))
        {
            message = problemMessage;
        }
        showErrorView(message);
    }

    /**
     * Binds the list, the empty-state message and the three counter tiles, then applies theme
     * colours and localized labels. It finally reads the event's check-in settings to decide which
     * tiles are visible and clickable.
     */
    private void initViews(View rootView)
    {
        recyclerView = rootView.findViewById(R.id.recycle_view_search_registrant);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        // A 2×2 rectangle in the theme's "cellSeparator" colour replaces the default divider
        // drawable, so rows are split by a 2-pixel line.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setSize(2, 2);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Localization.ThemeColors.getColor("cellSeparator"));
        ((DividerItemDecoration) itemDecoration).setDrawable(gradientDrawable);
        recyclerView.addItemDecoration(itemDecoration);
        messageView = rootView.findViewById(R.id.ll_msg_view);
        messageView.findViewById(R.id.iv_message).setContentDescription(Localization.ThemeColors.getString("general_label_image"));
        messageTitle = messageView.findViewById(R.id.tv_msg_title);
        messageDesc = messageView.findViewById(R.id.tv_msg_desc);

        // Initial prompt shown before any search; showEmptyState later replaces this text and sets
        // the no-result image.
        messageTitle.setText(Localization.ThemeColors.getString("checkin_action_search"));
        messageDesc.setText(Localization.ThemeColors.getString("checkin_label_search_for_attendees"));

        totalView = rootView.findViewById(R.id.checkins_total);
        checkedInView = rootView.findViewById(R.id.checkins_in);
        checkedOutView = rootView.findViewById(R.id.checkins_out);
        errorView = rootView.findViewById(R.id.view_error);
        // showCounters is already set here because onCreate runs before onCreateView.
        if (showCounters)
        {
            rootView.findViewById(R.id.checkins_counter_wrapper).setVisibility(View.VISIBLE);
        } else
        {
            rootView.findViewById(R.id.checkins_counter_wrapper).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.checkins_counter_wrapper).setBackgroundColor(Localization.ThemeColors.getColor("actionbarBackgroundColor"));
        rootView.findViewById(R.id.checkins_counter_border_1).setBackgroundColor(Localization.ThemeColors.getColor("actionbarContentColor"));
        rootView.findViewById(R.id.checkins_counter_border_2).setBackgroundColor(Localization.ThemeColors.getColor("actionbarContentColor"));
        ((TextView) rootView.findViewById(R.id.checkins_in_lbl)).setTextColor(Localization.ThemeColors.getColor("actionbarContentColor"));
        ((TextView) rootView.findViewById(R.id.checkins_total_lbl)).setTextColor(Localization.ThemeColors.getColor("actionbarContentColor"));
        ((TextView) rootView.findViewById(R.id.checkins_out_lbl)).setTextColor(Localization.ThemeColors.getColor("actionbarContentColor"));
        checkedInView.setTextColor(Localization.ThemeColors.getColor("actionbarContentColor"));
        totalView.setTextColor(Localization.ThemeColors.getColor("actionbarContentColor"));
        checkedOutView.setTextColor(Localization.ThemeColors.getColor("actionbarContentColor"));
        ((TextView) rootView.findViewById(R.id.checkins_total_lbl)).setText(Localization.ThemeColors.getString("checkin_label_checked_in"));
        ((TextView) rootView.findViewById(R.id.checkins_in_lbl)).setText(Localization.ThemeColors.getString("checkin_label_currently_in"));
        ((TextView) rootView.findViewById(R.id.checkins_out_lbl)).setText(Localization.ThemeColors.getString("checkin_label_checked_out"));
        rootView.findViewById(R.id.checkins_total_ll).setOnClickListener(new OpenCheckedInClickListener(this));
        // First "checkinsettings" row for the current event. Its "disablecheckout" value must be
        // exactly "1" to disable check-out; a missing value defaults to "0".
        ContentRecord checkInSettingsRecord = DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", EventSession.getInstance().getEventId());
        View checkoutLayout = rootView.findViewById(R.id.checkins_out_ll);
        View checkoutDividerLayout = rootView.findViewById(R.id.checkins_counter_border_2);
        View outLayout2 = rootView.findViewById(R.id.checkins_in_ll);
        View inDividerLayout2 = rootView.findViewById(R.id.checkins_counter_border_1);
        checkoutDisabled = checkInSettingsRecord.getTextOrDefault("disablecheckout", "0").equals("1");
        // With check-out disabled, both the checked-out tile and the currently-in tile are hidden
        // along with their dividers. Only the total tile stays, and it is the only tile given a
        // click listener in both branches.
        if (checkoutDisabled)
        {
            checkoutLayout.setVisibility(View.GONE);
            checkoutDividerLayout.setVisibility(View.GONE);
            outLayout2.setVisibility(View.GONE);
            inDividerLayout2.setVisibility(View.GONE);
        } else
        {
            checkoutLayout.setVisibility(View.VISIBLE);
            checkoutDividerLayout.setVisibility(View.VISIBLE);
            checkoutLayout.setOnClickListener(new OpenCheckedOutFromAdapterListener(this));
            outLayout2.setVisibility(View.VISIBLE);
            inDividerLayout2.setVisibility(View.VISIBLE);
            outLayout2.setOnClickListener(new CurrentlyInClickListener(this));
        }
    }

    /**
     * Green status text and a filled, disabled check-in button confirm a successful check-in.
     * CheckinBadgeRunnable is posted to run 1.5 seconds later on the thread that creates the
     * Handler.
     */
    private void markCheckedIn(final RegistrantAdapter.RegistrantViewHolder registrantViewHolder)
    {
        registrantViewHolder.getStatusView().setVisibility(View.VISIBLE);
        registrantViewHolder.getStatusView().setTextColor(Color.parseColor("#7ED321"));
        registrantViewHolder.getStatusView().setText(Localization.ThemeColors.getString("checkin_label_checked_in").toUpperCase());
        registrantViewHolder.getCheckInButton().setImageResource(R.drawable.ic_fill_checkin);
        registrantViewHolder.getCheckInButton().setEnabled(false);
        //Start a Handler, wait 1.5 seconds
        new Handler().postDelayed(new CheckinBadgeRunnable(this, registrantViewHolder), 1500);
    }

    /**
     * Swaps the message panel for the list; it is the counterpart of showEmptyState.
     */
    private void showResults()
    {
        messageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs a new CheckinSyncTask each time; nothing here checks whether an earlier one is still
     * running.
     */
    private void startRefreshTask()
    {
        new CheckinSyncTask(getContext()).execute();
    }

    /**
     * Reads the totals for the current parent through CheckinCounts. Each int is concatenated with
     * "" because TextView.setText(int) would treat the number as a string resource id. getTotal
     * fills the "checked in" tile, getIn the "currently in" tile and getOut the "checked out"
     * tile.
     */
    final void updateCounters()
    {

        CheckinCounts checkinCounts = new CheckinCounts(getActivity(), parentType, parentId);
        int totalUniqueCheckIn = checkinCounts.getTotal();
        int totalUniqueCheckOuts = checkinCounts.getOut();
        int totalInside = checkinCounts.getIn();

        totalView.setText("" + totalUniqueCheckIn);
        checkedInView.setText("" + totalInside);
        checkedOutView.setText("" + totalUniqueCheckOuts);
    }

    private void showEmptyState()
    {
        //show nothing found image.
        messageView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        messageTitle.setText(Localization.ThemeColors.getString("empty_label_oops"));
        messageDesc.setText(Localization.ThemeColors.getString("empty_label_nothing_found"));
        ((ImageView) messageView.findViewById(R.id.iv_message)).setImageResource(R.drawable.ic_search_no_result);
    }

    /**
     * Red status text and a filled, disabled check-out button. CheckoutIconResetRunnable is posted
     * to run after 1.5 seconds.
     */
    private void markCheckedOut(final RegistrantAdapter.RegistrantViewHolder registrantViewHolder)
    {
        registrantViewHolder.getStatusView().setVisibility(View.VISIBLE);
        registrantViewHolder.getStatusView().setTextColor(Color.parseColor("#EC1C19"));
        registrantViewHolder.getStatusView().setText(Localization.ThemeColors.getString("checkin_label_checked_out").toUpperCase());
        registrantViewHolder.getCheckOutButton().setImageResource(R.drawable.ic_fill_checkout);
        registrantViewHolder.getCheckOutButton().setEnabled(false);
        //Start a Handler, wait 1.5 seconds
        new Handler().postDelayed(new CheckoutIconResetRunnable(this, registrantViewHolder), 1500);
    }

    /**
     * Unlike the other mark methods, this one only changes the status label. It leaves the buttons
     * alone and posts no delayed task.
     */
    private void markAlreadyCheckedOut(final RegistrantAdapter.RegistrantViewHolder registrantViewHolder)
    {
        registrantViewHolder.getStatusView().setVisibility(View.VISIBLE);
        registrantViewHolder.getStatusView().setTextColor(Color.parseColor("#F5A623"));
        registrantViewHolder.getStatusView().setText(Localization.ThemeColors.getString("ALREADY_CHECKED_OUT"));
    }

    /**
     * Orange status and a disabled check-in button with the "already" icon;
     * CheckinBadgeUpdateRunnable follows after 1.5 seconds.
     */
    private void markAlreadyCheckedIn(final RegistrantAdapter.RegistrantViewHolder registrantViewHolder)
    {
        registrantViewHolder.getStatusView().setVisibility(View.VISIBLE);
        registrantViewHolder.getStatusView().setTextColor(Color.parseColor("#F5A623"));
        registrantViewHolder.getStatusView().setText(Localization.ThemeColors.getString("checkin_label_already_checked_in").toUpperCase());
        registrantViewHolder.getCheckInButton().setImageResource(R.drawable.ic_fill_already_checkin);
        registrantViewHolder.getCheckInButton().setEnabled(false); //Start a Handler, wait 1.5 seconds
        new Handler().postDelayed(new CheckinBadgeUpdateRunnable(this, registrantViewHolder), 1500);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Context appContext = getContext();
        if (appContext != null)
        {
            // Skipped when the fragment is detached, matching the same guard in onViewCreated.
            appContext.unregisterReceiver(countUpdateReceiver);
        }
    }

    /**
     * Chooses the "registrant" table in offline check-in mode and "tmp_registrant" otherwise. The
     * query returns a display name built as firstname + space + name, where IFNULL keeps one
     * missing part from nulling the whole string. For example, firstname "Ana" with a null name
     * gives "Ana ". Soft-deleted rows are excluded, and rows are sorted by first name, then last
     * name.
     */
    protected String buildQuery()
    {
        boolean isOfflineActive = PrefsUtils.OfflineCheckIn.isOfflineUsage(getContext(), EventSession.getInstance().getEventId());
        String table = "tmp_registrant";
        if (isOfflineActive)
        {
            table = "registrant";
        }
        String query = "SELECT id, IFNULL(firstname, '') || ' ' || IFNULL(name, '') AS name," + "company, imageurl, scancode FROM " + table + " WHERE eventid == '%1$s' AND " + "(isdeleted = 0 OR isdeleted IS NULL) " + "ORDER BY firstname, name;";
        // String.format places the event id at %1$s, inside the single quotes of the WHERE clause.
        return String.format(query, EventSession.getInstance().getEventId());
    }

    /**
     * Replaces the adapter with a fresh one over the query result, so any previous filter is
     * dropped. The empty-state panel is shown for a null or empty result.
     */
    protected void loadRegistrants()
    {
        List<ContentRecord> resultContentRecords = DatabaseHelper.queryRaw(buildQuery());
        // The adapter is detached first, so the list lets go of the old adapter's views before the
        // new one is set.
        recyclerView.setAdapter(null);
        adapter = new RegistrantAdapter(resultContentRecords, this);
        recyclerView.setAdapter(adapter);
        if (resultContentRecords == null || resultContentRecords.isEmpty())
        {
            showEmptyState();
        } else
        {
            showResults();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        // 777 is the id given to the refresh item in onCreateOptionsMenu; every other item goes
        // only to the superclass.
        if (id == 777)
        {
            startRefreshTask();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filters the loaded items into adapter.filteredItems and switches between the list and the
     * empty state. It runs under the fragment's monitor, so two calls cannot interleave their list
     * swaps. It does nothing until an adapter with items exists.
     */
    protected void filterList(final String query)
    {
        synchronized (this)
        {
            String lowerCaseQuery = query.toLowerCase();
            final List<ContentRecord> filteredResults = new ArrayList<>();

            if (adapter != null && adapter.items != null)
            {

                // An empty query never runs the loop; clearOnEmptyQuery alone decides between an
                // empty list and the full list.
                if (lowerCaseQuery.equals(""))
                {
                    if (clearOnEmptyQuery)
                    {
                        adapter.filteredItems = filteredResults;
                    } else
                    {
                        adapter.filteredItems = adapter.items;
                    }
                    if (adapter.filteredItems.size() == 0)
                    {

                        showEmptyState();
                    } else
                    {
                        showResults();
                    }
                } else
                {
                    // Case-insensitive substring match on firstname, name or company. For example,
                    // "mül" matches company "Müller GmbH" but not a name "Mueller". A row that
                    // matches on several fields is still added only once.
                    for (final ContentRecord registrantRecord : adapter.items)
                    {
                        if (registrantRecord instanceof ContentRecord && ((registrantRecord.getTextOrDefault("firstname", "").toLowerCase().contains(lowerCaseQuery) || registrantRecord.getTextOrDefault("name", "").toLowerCase().contains(lowerCaseQuery) || registrantRecord.getTextOrDefault("company", "").toLowerCase().contains(lowerCaseQuery))))
                        {
                            filteredResults.add(registrantRecord);
                        }
                    }
                    adapter.filteredItems = filteredResults;
                    if (adapter.filteredItems.size() == 0)
                    {
                        showEmptyState();
                    } else
                    {
                        showResults();
                    }
                }
                // Called on every path inside the adapter check, because filteredItems may have
                // been replaced.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run, which is where the search field and refresh item
        // are created.
        this.setHasOptionsMenu(true);
        if (getArguments() != null)
        {
            parentType = getArguments().getString("parenttype");
            parentId = getArguments().getString("parentid");
            checkInType = getArguments().getString("checkInType");
            showCounters = getArguments().getBoolean("intent_extra_open_search", false);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Passes Navigator2 an intent built from "93" and "list" each time the host activity is
        // created.
        Navigator2.startPage(this, Navigator2.buildIntent("93", "list", null));
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Context appContext = getContext();
        if (appContext != null)
        {
            // The action is the app's package name plus ".checkin_count_updated", so only
            // broadcasts with that exact action reach countUpdateReceiver.
            appContext.registerReceiver(countUpdateReceiver, new IntentFilter(appContext.getPackageName() + ".checkin_count_updated"));
        }
        // Fills the counters once the view exists; later changes arrive through the receiver or
        // through onTaskCompleted.
        updateCounters();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView7 = inflater.inflate(R.layout.fragment_checkin_search, container, false);
        initViews(rootView7);
        return rootView7;
    }

    /**
     * Sets up the search action view with the theme's navigation colour. When showCounters is set,
     * the search field opens at once. When showRefreshOption is set, the refresh item (id 777) is
     * added, and its icon shows whether any "checkins" row still has synced = "0".
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setTitle(Localization.ThemeColors.getString("general_label_search"));
        searchMenuItem.setIcon(ViewHelper.tintDrawable(searchMenuItem.getIcon(), Localization.ThemeColors.getColor("navigationColor")));
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchMenuItem.setVisible(true);
        // Looks up the same R.id.search item again, so searchIcon and searchMenuItem refer to one
        // item.
        final MenuItem searchIcon = menu.findItem(R.id.search);
        if (showCounters)
        {
            searchIcon.expandActionView();
        }
        if (showRefreshOption)
        {
            if (DatabaseHelper.countWhere("checkins", "synced", "0") > 0)
            {

                MenuItem refreshMenuItem = menu.add(Menu.NONE, 777, Menu.NONE, Localization.ThemeColors.getString("general_action_refresh_data"));
                refreshMenuItem.setIcon(R.drawable.navbar_sync_unsynceditems);
                refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else
            {

                MenuItem refreshMenuItem = menu.add(Menu.NONE, 777, Menu.NONE, Localization.ThemeColors.getString("general_action_refresh_data"));
                refreshMenuItem.setIcon(R.drawable.navbar_sync);
                refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        // Set last, after searchView has been read from the inflated menu item.
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    /**
     * Runs the operation chosen in RegistrantAdapter.onClick. A record without a scan code is
     * looked up by id in the "registrant" table, and the code found there is copied into it.
     * Returning null means no scan code was found or the operation was unknown, and
     * onTaskCompleted then shows a generic toast. Otherwise the same TagObject is returned, and
     * onTaskCompleted reads the "result" key from its record.
     */
    @Override
    public Object performTask2(String tag, Object o)
    {
        final TagObject selection = (TagObject) o;
        boolean isLocalSearch = !selection.getRegistrant().hasValue("scancode");

        if (isLocalSearch)
        {
            final ContentRecord localRegistrant = DatabaseHelper.queryFirstWhere("registrant", "id", selection.getRegistrant().getText("id"));
            if (localRegistrant.hasValue("scancode"))
            {
                selection.getRegistrant().put("scancode", localRegistrant.getText("scancode"));
            } else
            {
                return null;
            }
        }
        String operation = selection.getOperation();
        switch (operation)
        {
            case "OPERATION_CHECK_IN":
                checkIn(parentType, parentId, selection.getRegistrant());
                break;
            case "OPERATION_CHECK_OUT":
                checkOut(parentType, parentId, selection.getRegistrant());
                break;
            default:
                return null;
        }
        return selection;
    }

    private void openDetailForScan(ContentRecord registrant, int position)
    {
        if ("scanwithdetailpages".equals(checkInType))
        {
            openDetail(registrant, position, false);
        } else
        {
            AppConfig.Dev.logTagged("CheckIn Search", "Skipping checkIn Type as its not with detail");
        }
    }

    /**
     * Routes on the record's "result" key, defaulting to RESULT_FAILED when no result is set. For
     * the four success and already states, the row is rebound, the detail page opens in
     * scan-with-detail mode, and a sync starts. Counters are recomputed locally only when the
     * device is offline or offline check-in is active. RESULT_ADDED_TO_QUEUE deliberately changes
     * nothing.
     */
    @Override
    public void onTaskCompleted(String s, Object output)
    {
        if (output == null)
        {
            Toast.makeText(getContext(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        TagObject selection = (TagObject) output;
        switch (selection.getRegistrant().getTextOrDefault("result", "RESULT_FAILED"))
        {
            case "RESULT_CHECK_IN_SUCCESS":
            case "RESULT_ALREADY_CHECK_IN":
            case "RESULT_CHECK_OUT_SUCCESS":
            case "RESULT_ALREADY_CHECK_OUT":
                if (adapter != null)
                {
                    // notifyItemChanged makes onBindViewHolder run again for this row, and that
                    // re-applies the mark method matching the new result.
                    adapter.notifyItemChanged(selection.getPosition());
                }
                openDetailForScan(selection.getRegistrant(), selection.getPosition());
                startRefreshTask();
                if (!NetworkUtils.isOnline(getContext()) || PrefsUtils.OfflineCheckIn.isOfflineUsage(getContext(), EventSession.getInstance().getEventId()))
                {
                    updateCounters();
                }
                break;
            case "RESULT_INVALID_REGISTRANT":
                showErrorView(Localization.ThemeColors.getString("checkin_label_invalid_code"));
                break;
            case "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED":
            case "RESULT_ACCESS_DENIED":
                showErrorView(Localization.ThemeColors.getString("checkin_label_access_denied"));
                break;
            case "RESULT_FAILED":
                // Passes "" when no error text exists, so showErrorMessage falls through to the
                // generic message.
                showErrorMessage(selection.getRegistrant().getTextOrDefault("error", ""));
                break;
            case "RESULT_ADDED_TO_QUEUE":
                break;
            default:
                Toast.makeText(getContext(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onTaskCancelled(String s, Object o)
    {
    }

    /**
     * Opens CheckInDetailFragment for the record through Navigator. The check result is added as
     * an extra only in scan-with-detail mode when the call comes from a finished check rather than
     * a row tap. A tap on the detail area passes true, so it never sends a result.
     */
    private void openDetail(ContentRecord record, int position, boolean calledFromDetailView)
    {
        selectedRegistrant = record;
        selectedPosition = position;
        final Intent formIntent = new Intent();
        if ("scanwithdetailpages".equals(checkInType) && !calledFromDetailView)
        {
            formIntent.putExtra("result", record.getText("result"));
        }
        formIntent.putExtra("id", record.getText("id"));
        formIntent.putExtra("parenttype", parentType);
        formIntent.putExtra("parentid", parentId);
        formIntent.putExtra("error", record.getText("error"));
        Navigator.openActivity(getActivity(), formIntent, CheckInDetailFragment.class.getCanonicalName(), Localization.ThemeColors.getString("checkin_title_detail"));
    }

    /**
     * The error panel becomes visible, focusable and clickable; nothing in this class hides it
     * again.
     */
    private void showErrorView(String errorText)
    {
        errorView.setVisibility(View.VISIBLE);
        ((TextView) errorView.findViewById(R.id.error_msg)).setText(errorText);
        errorView.requestFocus();
        errorView.setClickable(true);
    }

    /**
     * Carries one row's record, position and chosen operation from the tap, through the queued
     * task, and back to onTaskCompleted. A fresh instance is created on every bind.
     */
    private static class TagObject
    {
        private ContentRecord registrant;
        private RegistrantAdapter.RegistrantViewHolder holder;
        private int position;
        private String operation;

        public TagObject(ContentRecord registrant, RegistrantAdapter.RegistrantViewHolder holder, int position)
        {
            this.registrant = registrant;
            this.holder = holder;
            this.position = position;
        }

        public String getOperation()
        {
            return operation;
        }

        public int getPosition()
        {
            return position;
        }

        public ContentRecord getRegistrant()
        {
            return registrant;
        }

        public void setOperation(String operation)
        {
            this.operation = operation;
        }
    }

    /**
     * Displays filteredItems, while items keeps the full loaded list that filterList searches.
     * Both start as the same list. The fragment is held through a WeakReference, and every
     * callback returns early if it has been cleared.
     */
    public static class RegistrantAdapter extends RecyclerView.Adapter<RegistrantAdapter.RegistrantViewHolder> implements View.OnClickListener
    {
        private List<ContentRecord> items;
        private List<ContentRecord> filteredItems;
        private WeakReference<RegistrantSearchFragment> fragmentRef;
        /**
         * Labels are resolved once per adapter, when the adapter is created, and reused for every
         * row's content descriptions.
         */
        private String checkInLabel = Localization.ThemeColors.getString("checkin_action_check_in");
        private String checkOutLabel = Localization.ThemeColors.getString("checkin_action_check_out");
        private String imageLabel = Localization.ThemeColors.getString("general_label_image");

        public RegistrantAdapter(List<ContentRecord> records, RegistrantSearchFragment fragment)
        {
            this.items = records;
            this.filteredItems = records;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount()
        {
            return filteredItems.size();
        }

        /**
         * One listener serves all three tappable views and tells them apart by view id. The
         * TagObject set during bind supplies the record and position.
         */
        @Override
        public void onClick(View v)
        {
            if (fragmentRef.get() == null)
            {
                return;
            }
            TagObject tag = (TagObject) v.getTag();
            switch (v.getId())
            {
                case R.id.iv_check_in:
                    tag.setOperation("OPERATION_CHECK_IN");
                    fragmentRef.get().queueCheckInUpload(tag);
                    break;
                case R.id.iv_check_out:
                    tag.setOperation("OPERATION_CHECK_OUT");
                    fragmentRef.get().queueCheckOutUpload(tag);
                    break;
                case R.id.ll_detail:
                    fragmentRef.get().openDetail(tag.getRegistrant(), tag.getPosition(), true);
                    break;
            }
        }

        /**
         * Fills a recycled row from filteredItems. Every button state is reset here, and the
         * status mark is re-applied from the record's "result" key.
         */
        @Override
        public void onBindViewHolder(RegistrantViewHolder holder, int position)
        {
            if (fragmentRef.get() == null)
            {
                return;
            }
            ContentRecord record = filteredItems.get(position);
            TagObject tag = new TagObject(record, holder, position);
            String recordName = record.getText("name");
            String firstName = "";
            String lastName = recordName;
            // The display name is split on spaces, and the first two parts feed the initials. For
            // example, "Ana Maria Silva" gives "Ana" and "Maria", while a missing first name
            // yields " Silva", which gives "" and "Silva". A single word leaves firstName empty
            // and lastName set to the whole name.
            String[] names = recordName.split(" ");
            if (names != null && 2 <= names.length)
            {
                firstName = names[0];
                lastName = names[1];
            }
            String imageUrl = record.getText("imageurl");
            if (StringUtils.isBlank(imageUrl))
            {
                holder.avatarView.setVisibility(View.GONE);
                holder.initialView.setVisibility(View.VISIBLE);
                holder.initialView.setText(StringUtils.initials(firstName, lastName));
            } else
            {
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.initialView.setVisibility(View.GONE);
                ImageUtil.showImageWithPlaceholder(holder.avatarView, imageUrl, R.drawable.icon_exhibitors);
                holder.avatarView.setContentDescription(imageLabel);
            }
            holder.nameView.setText(recordName);
            if (filteredItems.get(position).hasValue("company"))
            {
                holder.companyView.setVisibility(View.VISIBLE);
                holder.companyView.setText(filteredItems.get(position).getText("company"));
            } else
            {
                holder.companyView.setVisibility(View.GONE);
            }
            // Rows are recycled, so the icon, tag, listener and enabled state are set on every
            // bind. Without this, a row could keep a disabled button or a stale tag from the
            // previous record.
            holder.checkInButton.setImageResource(R.drawable.ic_checkin);
            holder.checkInButton.setTag(tag);
            holder.checkInButton.setOnClickListener(this);
            holder.checkInButton.setEnabled(true);
            holder.checkInButton.setContentDescription(checkInLabel + " " + recordName);
            // checkoutDisabled is read on each bind, so it must be set in initViews before any row
            // is shown.
            if (fragmentRef.get().checkoutDisabled)
            {
                holder.checkOutButton.setVisibility(View.GONE);
            } else
            {
                holder.checkOutButton.setVisibility(View.VISIBLE);
                holder.checkOutButton.setEnabled(true);
                holder.checkOutButton.setImageResource(R.drawable.ic_checkout);
                holder.checkOutButton.setTag(tag);
                holder.checkOutButton.setOnClickListener(this);
                holder.checkOutButton.setContentDescription(checkOutLabel + " " + recordName);
            }
            holder.itemView.findViewById(R.id.ll_detail).setTag(tag);
            holder.itemView.findViewById(R.id.ll_detail).setOnClickListener(this);
            holder.forwardIcon.setVisibility(View.VISIBLE);
            // Records with no stored result hide the status label. A recycled row therefore never
            // shows another registrant's status.
            String resultStatus = record.getTextOrDefault("result", "RESULT_FAILED");
            switch (resultStatus)
            {
                case "RESULT_CHECK_IN_SUCCESS":
                    fragmentRef.get().markCheckedIn(holder);
                    break;
                case "RESULT_ALREADY_CHECK_IN":
                    fragmentRef.get().markAlreadyCheckedIn(holder);
                    break;
                case "RESULT_CHECK_OUT_SUCCESS":
                    fragmentRef.get().markCheckedOut(holder);
                    break;
                case "RESULT_ALREADY_CHECK_OUT":
                    fragmentRef.get().markAlreadyCheckedOut(holder);
                    break;
                default:
                    // no known result, hide the status
                    holder.statusView.setVisibility(View.GONE);
            }
        }
        @Override
        public RegistrantViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_checkin_registrant_search_item, parent, false);
            return new RegistrantViewHolder(view);
        }

        /**
         * Caches the row's views once per inflated item and applies the app font to the name and
         * company fields.
         */
        class RegistrantViewHolder extends RecyclerView.ViewHolder
        {
            private TextView initialView;
            private ImageView avatarView;
            private TextView nameView;
            private TextView companyView;
            private TextView statusView;
            private ImageView checkInButton;
            private ImageView checkOutButton;
            private ImageView forwardIcon;

            public RegistrantViewHolder(View itemView)
            {
                super(itemView);
                initialView = itemView.findViewById(R.id.tv_profile_initial);
                avatarView = itemView.findViewById(R.id.rounded_image_registrant_item);
                nameView = itemView.findViewById(R.id.tv_registrant_name);
                companyView = itemView.findViewById(R.id.tv_registrant_company_name);
                statusView = itemView.findViewById(R.id.tv_registrant_checkin_status);
                checkInButton = itemView.findViewById(R.id.iv_check_in);
                checkOutButton = itemView.findViewById(R.id.iv_check_out);
                forwardIcon = itemView.findViewById(R.id.iv_forward);
                ViewHelper.applyTextFont(nameView);
                ViewHelper.applyTextFont(companyView);
            }

            public ImageView getCheckInButton()
            {
                return checkInButton;
            }

            public ImageView getCheckOutButton()
            {
                return checkOutButton;
            }

            public TextView getStatusView()
            {
                return statusView;
            }
        }
    }

}
