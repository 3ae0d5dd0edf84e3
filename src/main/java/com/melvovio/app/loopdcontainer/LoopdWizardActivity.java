/*
 * Two-page onboarding wizard shown in a ViewPager. The first page asks for location access, and
 * the second page's button uses WizardAccessCodeClickListener. setupPager attaches the adapter and
 * builds one indicator dot per page, and onPageSelected keeps the dots matched to the current
 * page. A granted permission result moves the pager to the second page. next advances one page, or
 * on the last page hands the launch intent to EventNavigator.routeLaunch.
 */
package com.melvovio.app.loopdcontainer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.EventNavigator;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.views.loopdcontainer.LoopdContainerButton;
import com.melvovio.deutschepostag36783.R;

public class LoopdWizardActivity extends TCActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewpagerAdapater pagerAdapter;
    /**
     * Request code that onRequestPermissionsResult compares against; only a result with this code
     * can advance the pager.
     */
    int locationPermissionRequest = 1;

    public void initPager() {
        setupPager();
    }

    public void setupPager() {
        // Get the configurable ViewPager from the layout

        viewPager = (ViewPager)findViewById(R.id.viewerpager);

        // Set the adapter

        pagerAdapter = new ViewpagerAdapater();
        viewPager.setAdapter(pagerAdapter);
        // The activity itself receives page changes so that onPageSelected can update the dots.
        viewPager.setOnPageChangeListener(this);

        // Get the container for the indicators

        LinearLayout indicators = (LinearLayout) findViewById(R.id.pager);

        // Create indicators

        indicators.removeAllViews();
        if (pagerAdapter.getCount() > 1) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ImageView img = new ImageView(this);
                img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
                // Layout margins are in pixels, so the dots are 4 px apart at any screen density.
                params.leftMargin = 2;
                params.rightMargin = 2;
                img.setLayoutParams(params);
                // The first dot starts active to match the pager's initial page 0.
                if (i == 0) {
                    img.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewpager_marker_active));
                } else {
                    img.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewpager_marker_inactive));
                }
                indicators.addView(img);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged( int arg0 ) {
    }

    @Override
    public void onPageScrolled( int arg0, float arg1, int arg2 ) {
    }

    @Override
    public void onPageSelected( int index ) {
        // Each child is cast to ImageView, matching the dots that setupPager adds; with no dots,
        // the loop does nothing.
        LinearLayout indicators = (LinearLayout)findViewById(R.id.pager);
        int count = indicators.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView)indicators.getChildAt(i);
            if (i == index) {
                iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewpager_marker_active));
            } else {
                iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.viewpager_marker_inactive));
            }
        }
    }

    public class ViewpagerAdapater extends PagerAdapter {
        final LoopdWizardActivity wizardActivity = LoopdWizardActivity.this;

        @Override
        public boolean isViewFromObject( View arg0, Object arg1 ) {
            // A page is identified by its inflated view, which instantiateItem returns as the key.
            return (arg0 == (View) arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager viewPager = (ViewPager) container;
            View view = View.inflate(getApplicationContext(),R.layout.loopd_container_wizard_screen,null);
            LoopdContainerButton button = (LoopdContainerButton)view.findViewById(R.id.button);
            ImageView imageView = (ImageView)view.findViewById(R.id.image);
            // Position 0 builds the location page with LocationPermissionClickListener, and
            // position 1 builds the ready page. getCount is 2, so no other position arrives. The
            // image description is set on both pages.
            if( position == 0 ) {
                TextViewHelper.setTextById(view, R.id.label, "wizard_label_allow_location");
                TextViewHelper.setButtonText(button, "wizard_action_allow_location");
                imageView.setImageResource(R.drawable.loopd_wizard_location);
                button.setOnClickListener(new LocationPermissionClickListener(this));
                button.setContentDescription(Localization.ThemeColors.getString("wizard_action_allow_location"));
            } else if( position == 1) {
                TextViewHelper.setTextById(view, R.id.label, "wizard_label_ready");
                TextViewHelper.setButtonText(button, "wizard_action_ready");
                imageView.setImageResource(R.drawable.loopd_wizard_go);
                button.setOnClickListener(new WizardAccessCodeClickListener(this));
                button.setContentDescription(Localization.ThemeColors.getString("wizard_action_ready"));
            }
            imageView.setContentDescription(Localization.ThemeColors.getString("general_label_image"));
            // The page must be added to the pager here because it is inflated with no parent.
            viewPager.addView(view);
            return view;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public void next(View v) {
        // On the last page (index count - 1, that is 1), next routes the launch with the
        // activity's own intent; on page 0 it moves forward one page.
        if( viewPager.getCurrentItem() == pagerAdapter.getCount()-1 ) {
            EventNavigator.routeLaunch(this, getIntent());
        } else {
            viewPager.setCurrentItem( viewPager.getCurrentItem()+1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and initPager, which look up the pager and the
        // indicator container in it.
        setContentView(R.layout.layout_loopd_wizard);
        super.onCreate(savedInstanceState);
        initPager();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if( requestCode == locationPermissionRequest ) {
            // Only the first grant result is checked; a denied or empty result leaves the wizard
            // on the location page.
            if( grantResults != null && grantResults.length > 0 ) {
                if( grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        }

    }
}
