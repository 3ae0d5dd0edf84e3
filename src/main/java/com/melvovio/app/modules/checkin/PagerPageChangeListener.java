package com.melvovio.app.modules.checkin;

import androidx.viewpager.widget.ViewPager;

/**
 * Only page selection is passed on to the fragment, which then highlights that page's seat dot.
 * Scroll offsets and scroll states are ignored.
 */
class PagerPageChangeListener implements ViewPager.OnPageChangeListener { final CheckInDetailFragment fragment;
    PagerPageChangeListener(CheckInDetailFragment fragment) { this.fragment = fragment; }

    @Override
    public void onPageScrolled(int i, float v, int i1) { }
    @Override
    public void onPageSelected(int i) {
        fragment.highlightSeatIndicator(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) { }
}
