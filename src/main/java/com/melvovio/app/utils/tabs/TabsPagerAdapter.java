/*
 * Backs a ViewPager with a list of TabItems: the page count, each page's fragment and each page's
 * title are read from the list at the same position.
 */
package com.melvovio.app.utils.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tabbed screen: one page per TabItem, titled by it.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
	private final List<TabItem> items;

	public TabsPagerAdapter(List<TabItem> items, FragmentManager fm) {
		// Only the page on screen is resumed; the other pages are held at started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		// The list is kept by reference.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Fragment getItem(int position) {
		return items.get(position).fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).title;
	}
}
