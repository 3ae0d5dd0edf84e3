package com.melvovio.app;

import androidx.viewpager.widget.ViewPager;

/**
 * Forwards page selections to {@link EventTabsFragment#onTabChanged};
 * the other two callbacks do nothing.
 */
class PageChangeForwarder implements ViewPager.OnPageChangeListener {

    /**
     * Fragment whose onTabChanged receives the selected page index.
     */
    final EventTabsFragment pagerHost;

    PageChangeForwarder(EventTabsFragment fragment) {
        this.pagerHost = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int p) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Fires once per selection; the page index maps directly to the tab position.
        pagerHost.onTabChanged(pos);
    }
}
