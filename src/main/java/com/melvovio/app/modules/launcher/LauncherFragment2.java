/*
 * Shows launcher modules as a paged grid. onCreateView works out how many rows fit on the screen.
 * Each ViewPager page then loads its slice of the enabled launchers rows into a TCLauncherAdapter.
 * ViewPagerAdapter keeps every page's adapter keyed by position, which lets updateItemBadge,
 * reached through onModuleUpdated, refresh one module's badge in place. An update broadcast
 * receiver is registered in onCreate and unregistered in onDestroy(), and onResume() posts
 * LauncherPagerSetupTask to the UI thread. Menu picks and activity results are routed to settings,
 * login and check-in handling.
 */
package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.loopdcontainer.LoopdSplashActivity;
import com.melvovio.app.modules.checkin.menu.CheckinMenuHelper;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppIdProvider;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LauncherItem;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.PathNavigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UpdateChecker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LauncherFragment2 extends com.melvovio.app.NotificationListFragment {
    /**
     * Sent as the eventid extra to the settings screen, the check-in menu helper and the 415
     * result.
     */
    String eventId;
    String groupId;
    /**
     * Column and value of the launchers filter, read from the "type" and "typeid" arguments by
     * LauncherPagerSetupTask.
     */
    String type, typeId;
    /**
     * Rows per page. The default 3 is replaced in onCreateView by the number of rows that fit, and
     * a page holds this value times three items.
     */
    int pageRowCount = 3;
   
    /**
     * Not read by name: onOptionsItemSelected compares against the literal 416, so the two must change
     * together.
     */
    private final int settingsMenuId = 416;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    /**
     * Built with the fragment; onCreate registers it and onDestroy() unregisters it, and the two
     * calls must stay paired.
     */
    private BroadcastReceiver updateReceiver = new LauncherUpdateReceiver(this);

    // update module block
    private LinearLayout updateBox;
    private TextView updateTextView;
    private Button updateButton;

    /**
     * A custom ViewPager adapter.
     */
    public class ViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Overwritten on every instantiateItem, so it tracks the last page created, not
         * necessarily the page on screen.
         */
        private TCLauncherAdapter currentAdapter;
        /**
         * One adapter per page position. Creating a position again replaces its entry, and
         * destroyItem never removes one, so updateItemBadge can also reach adapters of pages
         * no longer attached.
         */
        private HashMap<Integer, TCLauncherAdapter> adaptersByPage = new HashMap<>();
        /**
         * Fixed at construction and returned unchanged by getCount, so it must cover all enabled
         * launchers for every item to be reachable.
         */
        private int pageCount;
        private Context context;
        /**
         * Column and value applied to the launchers query for every page.
         */
        String filterColumn;
        String filterValue;

        public ViewPagerAdapter(int a, Context c, String filterColumn, String filterValue) {
            pageCount = a;
            context = c;
            this.filterColumn = filterColumn;
            this.filterValue = filterValue;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Takes the page view out of the pager; the page's adapter stays in adaptersByPage.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ViewGroup vp = (ViewPager) collection;
            View v2 = LayoutInflater.from(context).inflate(R.layout.tclauncher, vp,
                    false);

            // Each call queries the database again, so a page shows the data current when it was
            // created. With pageRowCount 4, page 1 gets enabled launchers 12 to 23.
            List<LauncherItem> launcherItems = loadPageItems(position, this.filterColumn, this.filterValue);

            currentAdapter = new TCLauncherAdapter(context, launcherItems);
            // Replaces any adapter stored earlier for this position.
            adaptersByPage.put(position, currentAdapter);
            ((GridView) v2.findViewById(R.id.grid)).setAdapter(currentAdapter);

            ((ViewPager) vp).addView(v2);
            // The view itself is the page key, which is what isViewFromObject compares by
            // identity.
            return v2;

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((View) arg1);
        }

        public HashMap<Integer, TCLauncherAdapter> getAdapters() {
            return adaptersByPage;
        }

        @Override
        public Parcelable saveState() {
            // No state is saved and restoreState ignores its input, so after recreation pages are
            // always rebuilt from the database.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Grid adapter for the launcher items of one page.
     */
    class TCLauncherAdapter extends ArrayAdapter<LauncherItem> {
        final LauncherFragment2 fragment = LauncherFragment2.this;
        Context context;

        public TCLauncherAdapter(Context c, List<LauncherItem> items) {
            super(c, 0, items);
            context = c;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every cell counts as enabled; the click listener set in getView decides what a tap
            // does.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            LauncherItem item = getItem(position);
            final LauncherItem thisItem = item;

            // A recycled cell is reused as is. Icon, badge and title are all set again below, so
            // nothing from its earlier item remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_launcher, parent, false);
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            String iconurl = item.getIcon();
            // A null or empty icon URL falls back to the bundled default icon.
            if (iconurl != null && !iconurl.equals(""))
                ImageUtil.showImage(icon, iconurl);
            else
                icon.setImageResource(R.drawable.icon);

            TextView number = (TextView) convertView.findViewById(R.id.number);
            String textNumber = item.getBadge();
            // A null badge hides the counter. Any non-null text, even an empty one, shows it, and
            // the content description adds the localized notification label.
            if (textNumber != null) {
                number.setText(textNumber);
                number.setVisibility(View.VISIBLE);
                number.setContentDescription(textNumber + " " +
                        ThemeColors.getString("general_label_notification"));
            } else {
                number.setVisibility(View.GONE);
            }

            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(item.getTitle());
            text.setTextColor(ThemeColors.getColor("launcherTextColor"));
            icon.setContentDescription(item.getTitle());

            // A new listener on each bind ties the click to this position's item, so a recycled
            // cell never acts for the item it showed before.
            convertView.setOnClickListener(new LauncherItemClickListener(this, thisItem));

            return convertView;
        }
    }

    /**
     * Loads all launchers matching the filter, ordered by order_value compared as a number (the
     * +0) descending, then by id. It drops those that AppIdProvider reports as disabled and
     * returns this page's slice. Filtering happens before slicing, so page boundaries count only
     * enabled launchers.
     */
    private List<LauncherItem> loadPageItems(int position, String filterColumn,
                                                                                String filterValue) {
        int pageSize = pageRowCount * 3;
        List<LauncherItem> launcherItems = new ArrayList<LauncherItem>();
        List<ContentRecord> launcers = DatabaseHelper.queryAllOrdered("launchers",
                filterColumn, filterValue, "order_value +0 DESC, id");
        // Disabled records are gathered first and removed after the loop, because removing from
        // launcers during the for-each would risk ConcurrentModificationException.
        List<com.melvovio.app.utils.ContentRecord> toRemove = new ArrayList<com.melvovio.app.utils.ContentRecord>();
        for (ContentRecord record : launcers) {
            if (!AppIdProvider.isLauncherEnabled(record)) {
                toRemove.add(record);
            }
        }
        for (com.melvovio.app.utils.ContentRecord thisRemove : toRemove) {
            launcers.remove(thisRemove);
        }

        // Covers indexes from pageSize*position up to but not including (position+1)*pageSize,
        // stopping at the end of the list. A position past the data, or a pageSize of 0, yields an
        // empty list.
        for (int i = pageSize * position; i < launcers.size()
                && i < (position + 1) * pageSize; i++) {
            ContentRecord record = launcers.get(i);

            // Badge text is looked up per module type; a null result leaves the cell's counter
            // hidden in getView.
            String modname = AppIdProvider.getBadge(getContext(),
                    record.getText("moduletypeid"));

            launcherItems.add(new LauncherItem(record.getText("id"), record.getText("title"), record.getText("icon")
                    , modname, record.getText("moduletypeid")));
        }
        return launcherItems;
    }

    /**
     * Does nothing when getActivity() returns null; otherwise it posts LauncherPagerSetupTask to the UI
     * thread.
     */
    private void refreshOnUiThread() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new LauncherPagerSetupTask(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.melvovio.app.utils.BroadcastHelper.unregisterReceiver(getContext(), updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every onResume() call logs a page view for the current event and posts the pager setup again,
        // not only the first call.
        AnalyticsTracker.INSTANCE.trackPageView("event", EventSession.getInstance().getEventId());

        Navigator2.addToBackStack(this, "");

        refreshOnUiThread();

        BaseLauncher.showUpdateDialog(getActivity());
    }

    // Refreshes the badge of the inbox module (type 65).
    void refreshInboxLabel() {
        updateItemBadge("65");
    }

    // Lets other classes of this package refresh the badge of a module type.
    static void onModuleUpdated(LauncherFragment2 fragment, String moduleTypeId) {
        // Delegates to updateItemBadge, which returns quietly while pagerAdapter is still null.
        fragment.updateItemBadge(moduleTypeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The event whose modules this grid shows, sent on to settings, check-in and result 415.
        eventId = EventSession.getInstance().getEventId();

        // The action is the package name joined directly to ACTION_UPDATE_LAUNCHER, with no
        // separator; senders must build the same string.
        com.melvovio.app.utils.BroadcastHelper.registerReceiver(getContext(), getContext().getPackageName()
                + "ACTION_UPDATE_LAUNCHER", updateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 416 equals settingsMenuId. Returning true ends handling here, so neither the check-in
        // helper nor the superclass sees this item.
        if (item.getItemId() == 416) {
            Intent intent = new Intent();
            intent.putExtra("eventid", eventId);
            Navigator.openActivity(getActivity(), intent, Navigator.SETTINGS_ACTIVITY, ThemeColors.getString("settings_title_page"));
            return true;
        }

        // Every other item goes to the check-in helper and then to the superclass. The superclass
        // result is what is returned, whatever the helper did.
        CheckinMenuHelper.handleMenuItem(item, eventId, null, getActivity());

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The check-in entries are added before the superclass adds its own.
        CheckinMenuHelper.createMenu(menu, inflater, eventId, null, getActivity());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 415 with no data makes the host activity pass 415 on with this fragment's eventid
        // and finish. Result 415 with data does nothing here.
        if (resultCode == 415) {
            if (data == null) {
                Intent in = new Intent();
                in.putExtra("eventid", eventId);
                getActivity().setResult(415, in);
                getActivity().finish();
            }
        } else if (246 == resultCode) {
            // Let's do the login thing!
            Intent intent = Login.createLoginIntent(getActivity());
            // Result 246 opens login for a result: the home button follows isProductionBuild, the
            // screen is marked as opened from a module, and restart is off.
            intent.putExtra("homebutton", com.melvovio.app.utils.BroadcastHelper.isProductionBuild());
            intent.putExtra("loginFromModule", true);
            intent.putExtra("restart", false);
            getActivity().startActivityForResult(intent, 0);
        } else if (Activity.RESULT_OK == resultCode && data != null
                && data.hasExtra("login")
                && data.hasExtra("passhash")) {
            // Reached only for RESULT_OK data that carries both login and passhash. On test builds
            // the splash activity starts with the extra eventId, capital I, sent on as eventid. In
            // every case this fragment is then popped or its activity finished.
            if (com.melvovio.app.utils.BroadcastHelper.isTestBuild()) {
                Intent open = new Intent(getActivity(), LoopdSplashActivity.class);
                open.putExtra("eventid", data.getStringExtra("eventId"));
                startActivity(open);
            }

            Navigator.popOrFinish(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.viewpager, container, false);
        DatabaseHelper.getInstance(getActivity());

        // Find best height and calculate rows
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();
        int rows = 0;

        // For an event with ad rows, 56dp is taken off before rows are counted.
        if (DatabaseHelper.countWhere("ad", "eventid",
                EventSession.getInstance().getEventId()) > 0) {
            // space taken by the ads
            screenHeight -= DensityUtils.dpToPx(56.0F, getActivity());
        }

        TypedValue tv = new TypedValue();
        int actionBarHeight;
        // The height comes from the theme's actionBarSize. If that does not resolve, the 48dp
        // fallback below is subtracted instead.
        if (getActivity().getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getActivity().getResources().getDisplayMetrics());
        } else {
            actionBarHeight = 0;
        }

        // action bar
        screenHeight -= actionBarHeight != 0 ? actionBarHeight : DensityUtils.dpToPx(48, getActivity());

        // Each grid row is counted as 120dp (40 + 80).
        int rowHeight = DensityUtils.dpToPx(40 + 80, getActivity());

        // Counts whole rows that fit. Example: 1920 px, density 3, no ads and a 168 px action bar
        // leave 1752 px. Rows of 360 px fit four times (1752 to 312), so each page holds 12 items.
        // Space exactly equal to one row does not add a row, because the test is strict. Less than
        // one row gives 0 rows.
        while (screenHeight > rowHeight) {
            screenHeight -= rowHeight;
            rows++;
        }
        // A value of 0 makes pageSize 0, so every page comes out empty.
        pageRowCount = rows;

        if (!(getActivity() instanceof BaseLauncher)) { // If it's not the initial launcher
            // The optional linktomodule entry of getArguments()'s result is parsed and opened at once; a link
            // that parses to null is ignored.
            if (getArguments().containsKey("linktomodule")) {
                String link = getArguments().getString("linktomodule");
                Navigator.NavigationObject obj = PathNavigator.parseNavigation(getActivity(), link);
                if (obj != null)
                    Navigator.openActivity(getActivity(), obj.intent, obj.clazz, obj.title);
            }
            // A page forwarded with the event (a reminder's session) opens over it.
            if (getArguments().containsKey("forwardIntent")) {
                Intent forward = getArguments().getParcelable("forwardIntent");
                Navigator.openActivity(getActivity(), forward, forward.getStringExtra("clazz"), forward.getStringExtra("title"));
            }
        }

        updateTextView = (TextView) rootView.findViewById(R.id.text_view_update_text);
        ViewHelper.applyTextFont(updateTextView);
        updateTextView.setTextColor(ThemeColors.getColor("textcolor"));
        updateTextView.setText(ThemeColors.getString("update_app_label_update_available_android"));

        updateButton = (Button) rootView.findViewById(R.id.button_update_text);
        updateButton.setText(ThemeColors.getString("update_app_action_update"));
        updateButton.setTextColor(ThemeColors.getColor("textcolorButtons"));
        updateButton.setBackgroundColor(ThemeColors.getColor("buttonBackgroundColor"));

        updateBox = (LinearLayout) rootView.findViewById(R.id.linear_update_box);
        // Visibility is set once per view creation from UpdateChecker; it does not change while
        // the view lives.
        if (UpdateChecker.shouldShowUpdateDialog(getActivity())) {
            updateBox.setVisibility(View.VISIBLE);
        } else {
            updateBox.setVisibility(View.GONE);
        }

        updateButton.setOnClickListener(new UpdateButtonClickListener(this));
        handleNotificationClick();

        return rootView;
    }

    /**
     * Refreshes badges only for module types 101, 65 and 91. Blank or other ids, or a missing
     * pagerAdapter, return without change.
     */
    private void updateItemBadge(String moduleTypeId) {
        if (pagerAdapter == null) {
            return;
        }
        // Locks on pagerAdapter so concurrent badge updates are serialized; the null check above
        // runs outside the lock.
        synchronized (pagerAdapter) {
            if (!StringUtils.isBlank(moduleTypeId) && ("101".equals(moduleTypeId) ||
                    "65".equals(moduleTypeId) || "91".equals(moduleTypeId))) {
                if (pagerAdapter.getAdapters().isEmpty()) {
                    return;
                }

                Collection<TCLauncherAdapter> adapters = pagerAdapter.getAdapters().values();
                if (adapters == null) {
                    return;
                }

                for (TCLauncherAdapter adapter : adapters) {
                    int itemCount = adapter.getCount();
                    if (itemCount <= 0) {
                        continue;
                    }
                    boolean dataChanged = false;
                    for (int i = 0; i < itemCount; i++) {
                        LauncherItem item = adapter.getItem(i);

                        if (moduleTypeId.equals(item.getModuleTypeId())) {
                            // The badge is read again from AppIdProvider rather than passed in by
                            // the caller.
                            item.setBadge(AppIdProvider.getBadge(getContext(), item.getModuleTypeId()));
                            dataChanged = true;
                            // Only the first matching item on a page is updated.
                            break;
                        }
                    }

                    if (dataChanged) {
                        adapter.notifyDataSetChanged();
                        // Stops after the first adapter changed. Map order is unspecified, so if a
                        // module type appears on two pages, which one updates is not fixed.
                        break;
                    }
                }
            }
        }
    }
}
