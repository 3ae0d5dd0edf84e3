/*
 * Builds a tabbed screen of social feeds for one type and type id: onActivityCreated reads them
 * from the arguments, adds news, Twitter, Facebook and Instagram tabs only when there is data for
 * each, and hands them to a pager with a tab strip. type and typeId survive recreation through
 * onSaveInstanceState and onCreateView. The options menu can add a share item whose selection
 * sends plain text from the social record.
 */
package com.melvovio.app.modules.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTabsFragment extends BaseFragment {
    private String type;
    private String typeId;
    /**
     * Item id given to the share menu item in onCreateOptionsMenu and matched in
     * onOptionsItemSelected, so both rely on this one value.
     */
    private final int shareMenuId = 434;

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view for the launcherid argument, or null when that argument is missing.
        AnalyticsTracker.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid",null));
    }

    private class FragmentWithTitle {
        public Fragment fragment;
        public String title;

        public FragmentWithTitle(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

    /**
     * Serves tabs in the order of the given list, so a list index equals both the pager position
     * and the tab position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private List<FragmentWithTitle> fragments;

        public SectionsPagerAdapter(List<FragmentWithTitle> list,
                                    androidx.fragment.app.FragmentManager fm) {
            super(fm);
            fragments = list;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position).fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).title;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores only when neither field is set yet and saved state exists, so values already
        // held by a live instance are not overwritten.
        if (type == null && typeId == null && savedInstanceState != null) {
            type = savedInstanceState.getString("type");
            typeId = savedInstanceState.getString("typeid");
        }

        // The inflated view is kept in rootView; a reused view is first detached from its old
        // parent, since a view can have only one parent, and viewReused tells onActivityCreated to
        // skip rebuilding the tabs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            viewReused = true;
        }

        return rootView;
    }

    public void shareNews() {
        String message;
        // Get the message to share
        ContentRecord res = DatabaseHelper.queryOne("social");

		/* Fire intent */
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, EventSession
                .getInstance().getEventName(getActivity()));
        // Shares the social record's twithash text, with its twitter text passed as the default.
        message = res.getTextOrDefault("twithash", res.getText("twitter"));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sharingIntent,
                ThemeColors.getString("news_action_share")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == shareMenuId)
            shareNews();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
        outState.putString("typeid", typeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called, so the share item can appear.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the viewReused check, so a back navigator is registered even when the tabs
        // are not rebuilt.
        Navigator2.addBackNavigator(this, Navigator2.createBackNavigator("1", "list", null));

        if (viewReused) {
            return;
        }
        Navigator2.addBackNavigator(this, Navigator2.createBackNavigator("1", "list", null));

        Bundle extras = getArguments();
        type = extras.getString("type");
        typeId = extras.getString("typeid");
        String tab = extras.getString("tab");

        ContentRecord r = DatabaseHelper.queryFirstWhere("social", type, typeId);

        // Tabs are added in the fixed order news, Twitter, Facebook, Instagram; with no news rows
        // and only facebookid and instagramsearchurl set, there are two tabs, Facebook at 0 and
        // Instagram at 1.
        List<FragmentWithTitle> list = new ArrayList<>();

        // News
        if (DatabaseHelper.countWhere("news", type, typeId) > 0) {
            Fragment fragment = NewsListFragment.newInstance(type, typeId);
            list.add(new FragmentWithTitle(fragment, ThemeColors.getString("news_label_news")));
        }

        // Twitter
        if (r.hasValue("twittersearchurl")) {
            Fragment fragment = TwitterFragment.newInstance(type, typeId);
            list.add(new FragmentWithTitle(fragment, ThemeColors.getString("news_label_twitter")));
        }

        // Facebook
        if (r.hasValue("facebookid")) {
            Fragment fragment = FacebookFragment.newInstance(type, typeId);
            list.add(new FragmentWithTitle(fragment, ThemeColors.getString("news_label_facebook")));
        }

        // Instagram
        if (r.hasValue("instagramsearchurl")) {
            Fragment fragment = InstagramFragment.newInstance(type, typeId);
            list.add(new FragmentWithTitle(fragment, ThemeColors.getString("news_label_instagram")));
        }


        // With no tab content the pager gets no adapter and the strip and colors are left
        // unconfigured.
        if (list.size() == 0)
            return;

        // Create the adapter that returns a fragment for each section.
        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(list, getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        strip.setShouldExpand(true);
        strip.setViewPager(viewPager);

        final View container = getView().findViewById(R.id.tabscontainer);
        // With a single tab the tab strip container is hidden, while the pager still shows that
        // one tab.
        if (list.size() < 2)
            container.setVisibility(View.GONE);

        container.setBackgroundColor(ThemeColors.getColor("topTabBackgroundcolor"));
        strip.setIndicatorColor(ThemeColors.getColor("topTabBackgroundcolorHigh"));
        strip.setTextColor(ThemeColors.getColor("topTabTextColor"));

        // Instagram is always added last, so its tab is the final index: with news, Twitter and
        // Instagram present, getCount() is 3 and item 2 is selected.
        if(tab != null && tab.equals("instagram")){
            // If "instagram" is requested but no Instagram tab exists, whichever tab is last gets
            // selected.
            viewPager.setCurrentItem(pagerAdapter.getCount()-1);
        }

        // Posts AccessibilityRunnable with this fragment and the tab container to run 500 ms later
        // on the container's message queue.
        container.postDelayed(new AccessibilityRunnable(this, container), 500);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Despite its name, this local holds the typeid argument and shadows the type field; the
        // share item depends on launcher "1" and that id.
        String type = getArguments().getString("typeid");

        if (LauncherUtil.hasSocialShare("1", type)) {
            MenuItem itm = menu.add(
                    Menu.NONE,
                    shareMenuId,
                    Menu.NONE,
                    ThemeColors.getString("news_action_share"));
            // Shown in the action bar when there is room, otherwise in the overflow menu, with the
            // icon tinted in the theme's navigation color.
            itm.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            itm.setIcon(ViewStyler.tintDrawableMultiply(getActivity(), R.drawable.icon_share
                    , ThemeColors.getColor("navigationColor")));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
