package com.melvovio.app.utils.tabs;

import com.melvovio.app.BaseFragment;

/**
 * One tab of a tabbed screen: its fragment and its title.
 */
public class TabItem {
	public final BaseFragment fragment;
	public final String title;

	public TabItem(BaseFragment fragment, String title) {
		this.fragment = fragment;
		this.title = title;
	}
}
