/*
 * Sets up the launcher's paged grid. It reads type and typeid from the fragment arguments, draws
 * the background and counts the valid launcher entries. With exactly one valid entry, it opens
 * that entry and leaves the screen. Otherwise it builds a ViewPagerAdapter with the computed page
 * count and a row of page markers, which PagerMarkerChangeListener updates later. Once
 * pagerAdapter is set, later runs stop before rebuilding the pager.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.utils.AppIdProvider;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import java.util.List;

class LauncherPagerSetupTask implements Runnable {
    final LauncherFragment2 launcher;

    LauncherPagerSetupTask(LauncherFragment2 launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        View view = launcher.getView();

        // The arguments must be present; type and typeid select which "launchers" rows are counted
        // and listed.
        Bundle bundle = launcher.getArguments();
        launcher.type = bundle.getString("type");
        launcher.typeId = bundle.getString("typeid");

        if (view != null) {
            ImageView imageView = view.findViewById(R.id.bg);
            // A blank background value means a plain colour fill; otherwise the image is loaded
            // asynchronously into BackgroundBitmapListener2.
            if (StringUtils.isBlank(ThemeColors.getValue("iPhone5launcherBackground"))) {
                imageView.setBackgroundColor(ThemeColors.getColor("launcherBackgroundColor"));
            } else {
                ImageUtil.loadBitmapAsync(ThemeColors.getValue("iPhone5launcherBackground"), new BackgroundBitmapListener2(this));
            }
        }

        // Starts from the count of all matching rows and subtracts each invalid one; for example,
        // 10 rows with 2 invalid leave 8.
        double amount = (double) DatabaseHelper.countWhere("launchers", launcher.type, launcher.typeId);

        List<ContentRecord> items = DatabaseHelper.queryAllOrdered("launchers", launcher.type, launcher.typeId, "order_value +0 DESC, id");

        for (ContentRecord rec : items) {
            if (!AppIdProvider.isValid(rec))
                amount--;
        }

        // With exactly one valid entry, that module is opened directly and the launcher is popped
        // or finished. A count of zero continues and yields zero pages.
        if (amount == 1) {
            for (ContentRecord rec : items) {
                if (AppIdProvider.isValid(rec)) AppIdProvider.openModule(launcher.getActivity(), rec.getText("id"));
            }
            Navigator.popOrFinish(launcher);
            return;
        }

        // Each page holds pageRowCount * 3 items, that is, three columns, as loadPageItems slices them.
        double pages = amount / (launcher.pageRowCount * 3);

        // Rounds up through the text form of the double: if the part after the point is above
        // zero, one page is added. With pageRowCount 2, 8 items give 1.333… and so 2 pages, while
        // 12 items give 2.0 and stay at 2 pages.
        String remainder = pages + "";

        long result = Long.parseLong(remainder.split("\\.")[1]);

        if (result > 0) pages = (int) pages + 1;
        else pages = (int) pages;

        if (view != null) {
            // The header is hidden on every run, even when the early return below skips the pager
            // setup.
            view.findViewById(R.id.header).setVisibility(View.GONE);

            // An existing adapter means the pager and markers were already built.
            if (launcher.pagerAdapter != null) return;

            launcher.pagerAdapter = launcher.new ViewPagerAdapter((int) pages, launcher.getActivity(), launcher.type, launcher.typeId);

            launcher.viewPager = view.findViewById(R.id.viewerpager);
            launcher.viewPager.addOnPageChangeListener(new PagerMarkerChangeListener(this));
            launcher.viewPager.setAdapter(launcher.pagerAdapter);

            LinearLayout pager = view.findViewById(R.id.pager);
            pager.removeAllViews();
            // Markers are drawn only for more than one page. Both drawables are tinted with the
            // launcher text colour, and the first marker starts as active. The margins are raw
            // pixels.
            if (pages > 1) {
                ViewStyler.tintDrawableMultiply(launcher.getActivity(), R.drawable.viewpager_marker_active, ThemeColors.getColor("launcherTextColor"));
                ViewStyler.tintDrawableMultiply(launcher.getActivity(), R.drawable.viewpager_marker_inactive, ThemeColors.getColor("launcherTextColor"));

                for (int i = 0; i < pages; i++) {
                    ImageView item = new ImageView(launcher.getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = 4;
                    params.rightMargin = 4;
                    item.setLayoutParams(params);

                    item.setBackgroundDrawable(launcher.getResources().getDrawable(i == 0 ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));

                    pager.addView(item);
                }
            }
        }
    }
}
