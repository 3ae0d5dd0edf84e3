/*
 * Abstract base for screens that show modules as swipeable tabs. Subclasses fill tabItems and call
 * initTabs or setupTabs once the view exists. setupTabs attaches a TabsPagerAdapter on the child
 * fragment manager to the pager and tab strip, then registers a PageChangeForwarder; subclasses
 * implement onTabChanged. The event id comes from the "eventid" argument, or from the session's
 * event when that argument is absent.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.tabs.TabItem;
import com.melvovio.app.utils.tabs.TabsPagerAdapter;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public abstract class EventTabsFragment extends BaseFragment {

	public String eventId;
	protected PagerSlidingTabStrip tabStrip;
	protected TabsPagerAdapter pagerAdapter;
	public List<TabItem> tabItems = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// Inflated only once; on later calls the kept view is detached from its old parent,
		// because a view can have just one parent, and viewReused is set.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_tabs, container,
					false);
			
			View addButton = rootView.findViewById(R.id.add_button);
			addButton.setVisibility(View.GONE);

			View fab = rootView.findViewById(R.id.fab);
			fab.setVisibility(View.GONE);
			
		}else{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			viewReused = true;
		}
		return rootView;
	}

	protected abstract void onTabChanged(int position);

	protected void setupTabs(int selectedTab) {
		pagerAdapter = new TabsPagerAdapter(
				tabItems, getChildFragmentManager());

		// getView() must be non-null here, so setupTabs can only run after onCreateView has
		// returned.
		ViewPager pager = (ViewPager) getView()
				.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
		tabStrip = ((PagerSlidingTabStrip) getView()
				.findViewById(R.id.tabs));
		tabStrip.setShouldExpand(true);
		tabStrip.setViewPager(pager);

		View tabIndicatorsContainer = getView()
				.findViewById(R.id.tabscontainer);
		
		// Tab 0 is already the pager's default, so only other selections move the strip and pager.
		if (selectedTab != 0) {
			tabStrip.scrollToTab(selectedTab, 0);
			pager.setCurrentItem(selectedTab);
		}

		// With zero or one tab, the indicator row is hidden.
		if (tabItems.size() < 2) {
			tabIndicatorsContainer.setVisibility(View.GONE);
		}

		// Marks each tab fragment's title as loaded so BaseFragment.onViewCreated skips its title
		// image fetch.
		for (TabItem tab : tabItems) {
			tab.fragment.markTitleLoaded();
		}

		tabStrip.bindContainer(getActivity(),
				tabIndicatorsContainer);
		
		// After 500 ms the indicator container is made important for accessibility.
		tabIndicatorsContainer.postDelayed(new AccessibilityRunnable(this, tabIndicatorsContainer), 500);

		pager.addOnPageChangeListener(new PageChangeForwarder(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// result 415 without data: hand a link to this launcher back to the caller
		if (resultCode == 415 && data == null) {
			Intent intent = new Intent();
			intent.putExtra("eventid", eventId);
			intent.putExtra("linktomodule",
					"/launcherId:" + getArguments().getString("launcherid"));
			this.getActivity().setResult(415, intent);
			this.getActivity().finish();
		}
	}

	protected void initTabs() {
		setupTabs(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Requires arguments; a missing "eventid" falls back to the session's selected event.
		eventId = getArguments().getString("eventid");
		if(eventId == null){
			eventId = EventSession.getInstance().getEventId();
			
		}
		
	}
}
