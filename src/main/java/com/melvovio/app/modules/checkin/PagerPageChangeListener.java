package com.melvovio.app.modules.checkin;

import androidx.viewpager.widget.ViewPager;

/**
 * Only scroll-state changes are passed on to the fragment. Scroll offsets and page selection are
 * ignored.
 */
class PagerPageChangeListener implements ViewPager.OnPageChangeListener { final CheckInDetailFragment fragment;
    PagerPageChangeListener(CheckInDetailFragment fragment) { this.fragment = fragment; }

    @Override
    public void onPageScrolled(int i, float v, int i1) { }
    @Override
    public void onPageSelected(int i) { }

    @Override
    public void onPageScrollStateChanged(int i) {
        fragment.handlePageScrollState(i);
    }
}
