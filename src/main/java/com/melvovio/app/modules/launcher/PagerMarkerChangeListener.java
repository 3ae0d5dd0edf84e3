/*
 * Keeps the page markers in step with the launcher's ViewPager. On each page selection, the marker
 * at the selected index gets the active drawable and every other marker gets the inactive one. The
 * scroll callbacks do nothing.
 */
package com.melvovio.app.modules.launcher;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.deutschepostag36783.R;

class PagerMarkerChangeListener implements ViewPager.OnPageChangeListener {
    final LauncherPagerSetupTask task;

    PagerMarkerChangeListener(LauncherPagerSetupTask launcherPagerSetupTask) {
        this.task = launcherPagerSetupTask;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int selectedItem) {
        View view = task.launcher.getView();

        if (view != null) {
            LinearLayout pager = view.findViewById(R.id.pager);

            int count = pager.getChildCount();
            ImageView view2;
            // Markers were added one per page, in page order, so child index equals page index;
            // every child must be an ImageView for the cast.
            for (int i = 0; i < count; i++) {
                view2 = (ImageView) pager.getChildAt(i);
                view2.setBackgroundDrawable(task.launcher.getResources().getDrawable(i == selectedItem
                        ? R.drawable.viewpager_marker_active
                        : R.drawable.viewpager_marker_inactive));

            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
