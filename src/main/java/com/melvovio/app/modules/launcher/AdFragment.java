/*
 * Shows a carousel of ad banners inside a container view. showCarousel builds one ImageView per
 * ad. With more than one ad, each banner is wrapped in an AdView driven by an AdRotationTimer,
 * which slides to the next banner when its countdown ends. View counts per path are kept in the
 * "logscores" table by recordAdPath; onPause sends each stored score to AnalyticsTracker and then
 * empties the table. A carousel that arrives before the fragment has a view is kept in
 * pendingCarousel and shown in onResume, and the static hostActivity is used wherever
 * getActivity() returns null.
 */
package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.AdManager;
import com.melvovio.app.utils.AdManager.Ad;
import com.melvovio.app.utils.AdManager.Carousel;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class AdFragment extends Fragment {
    /**
     * Index in adViews of the banner whose timer startCurrentAd and stopCurrentAd act on;
     * AdRotationTimer.onFinish moves it to the next index.
     */
    int currentPosition;
    /**
     * Null until showCarousel runs; stays empty for a one-ad carousel, because that single banner
     * is added straight to container without rotation.
     */
    List<AdView> adViews;
    int position = 0;
    /**
     * Carousel received while getView() was null; onResume shows it once and clears it.
     */
    private Carousel pendingCarousel;
    /**
     * Path of the previous recordAdPath call, so the same path passed twice in a row is counted
     * only once.
     */
    private String lastPath = "";

    /**
     * Adds one view to the stored score for adpath, or inserts a new row with score 1; null, empty
     * or just-repeated paths are skipped. For example, the calls "a/view", "a/view", "b/view",
     * "a/view" leave a=2 and b=1.
     */
    private void recordAdPath(String adid, String adpath) {
        if (adpath != null && !adpath.isEmpty() && !lastPath.equals(adpath)) {

            ContentRecord row = DatabaseHelper.queryFirstWhere("logscores", "path", adpath);

            if (row.hasValue("path")) {
                // Scores are stored as text, so they are parsed, incremented and written back as
                // text; a missing score counts as 0.
                int score = Integer.parseInt(row.getTextOrDefault("score", "0"));
                score++;

                ContentValues cv = new ContentValues();
                cv.put("score", "" + score);
                // Quotes are doubled so the value cannot break out of the SQL literal
                DatabaseHelper.updateWhere("logscores", cv, "path = '" + String.valueOf(row.getText("path")).replace("'", "''") + "'");
            } else {
                ContentValues cv = new ContentValues();
                cv.put("adid", adid);
                cv.put("path", adpath);
                cv.put("score", "1");

                DatabaseHelper.insert("logscores", cv);
            }
        }
        lastPath = adpath;

    }

    public static AdFragment newInstance() {
        AdFragment drawerFragment = new AdFragment();

        return drawerFragment;
    }

    /**
     * Sets full parent width and the height from getBannerHeight; it returns early without
     * container, because getBannerHeight reads container's resources.
     */
    private void sizeBanner(ImageView view) {
        if (container == null || container.getResources() == null || view == null) return;

        ViewGroup.LayoutParams params;

        int height = getBannerHeight();

        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        params = new ViewGroup.LayoutParams(width, height);

        view.setLayoutParams(params);
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
        rootView = null;
    }

    /**
     * Stored scores are sent and cleared before the current banner's timer is stopped, so views
     * counted up to now are reported on every pause.
     */
    @Override
    public void onPause() {

        Activity activity = getActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            if (context != null) {
                flushLoggedScores(context);
            }
        }
        super.onPause();
        stopCurrentAd();
    }

    /**
     * A pending carousel takes precedence over asking AdManager for a new ad, and openAd is only
     * called for supported activity classes; either way, the current banner's countdown then
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pendingCarousel != null) {
            Carousel carousel = pendingCarousel;
            pendingCarousel = null;
            showCarousel(carousel);
        } else if (NetworkUtils.isSupportedActivity(getActivity().getClass())) {
            AdManager.openAd(this, "");
        }

        startCurrentAd();
    }

    /**
     * Parent that receives the banner views; set from onCreateView's parent or from the activity's
     * R.id.container in attachCarousel.
     */
    private ViewGroup container;

    /**
     * Converts 55 dp to pixels and doubles the result when AppConfig.enabled is set; at density
     * 2.0 this gives 110 px, or 220 px. Requires container to be set.
     */
    public int getBannerHeight() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, container.getResources().getDisplayMetrics());

        if (AppConfig.enabled) height = height * 2;

        return height;
    }

    /**
     * With a one-ad carousel adViews is empty, so there is no timer to start.
     */
    public void startCurrentAd() {
        if (adViews != null && adViews.size() > 0) adViews.get(currentPosition).startTimer();
    }

    public void stopCurrentAd() {
        if (adViews != null && adViews.size() > 0) adViews.get(currentPosition).cancelTimer();
    }

    /**
     * Rebuilds the slide distances for the new window width and hides every banner, so nothing
     * shows until the running timer's onFinish slides the next banner in.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Activity activity = getActivity();

        if (adViews == null || activity == null) return;

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();

        for (AdView view : adViews) {
            view.slideInAnimation.initialize(width, 0, 0, 0);
            view.slideOutAnimation.initialize(0, -width, 0, 0);
            view.hide();
        }

    }

    /**
     * Static, so it is shared by all instances; set by attachCarousel and cleared in onDetach.
     */
    private static Activity hostActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The separator is hidden only after the first inflation; a reused rootView keeps whatever
        // visibility showCarousel last gave it.
        if (rootReattached) return;
        ((View) getView().findViewById(R.id.sep)).setVisibility(View.GONE);
    }

    /**
     * Inflated once and reused when the view is recreated; rootReattached records that reuse.
     */
    private View rootView;
    private boolean rootReattached;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.ads, container, false);
        } else {
            // A View can have only one parent, so the reused root is removed from its old parent
            // before it is returned for attachment again.
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
            rootReattached = true;
        }

        this.container = container;

        return rootView;
    }

    /**
     * Shows a carousel in the given activity's R.id.container and starts the current banner.
     * hostActivity becomes the given activity, else getActivity(), else keeps its old value.
     */
    public void attachCarousel(Carousel carousel, Activity activity) {
        container = (ViewGroup) activity.findViewById(R.id.container);

        hostActivity = activity == null ? (getActivity() == null ? hostActivity : getActivity()) : activity;

        showCarousel(carousel);
        startCurrentAd();
    }

    /**
     * Sends one "adview" action per stored row, with its score as text, then deletes every row, so
     * counting restarts from zero after each pause.
     */
    private void flushLoggedScores(Context context) {
        List<ContentRecord> records = DatabaseHelper.queryAllFrom("logscores");

        for (ContentRecord row : records) {
            kotlin.Pair<String, Object> data = new kotlin.Pair<String, Object>("score", row.getTextOrDefault("score", "0"));
            AnalyticsTracker.INSTANCE.trackAction("adview", "ad", row.getText("adid"), data);
        }

        DatabaseHelper.deleteRows("logscores", null, null);
    }

    public void showCarousel(Carousel carousel) {

        View view = getView();
        Activity activity = getActivity() == null ? hostActivity : getActivity();

        if (view == null) view = container;

        // If banners already exist and the current event's launcherview is "slidein", the new
        // carousel is ignored and the running rotation continues untouched.
        if (adViews != null && !adViews.isEmpty()) {

            ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id", EventSession.getInstance().getEventId());

            if (event.getTextOrDefault("launcherview", "").equals("slidein")) {

                AppConfig.Dev.logTagged("AdFragment", "Ads not displayed due slidein launcher");

                return;
            }
        }

        // Old timers are cancelled before the list is replaced; otherwise an old timer's onFinish
        // would index into the new list.
        if (adViews != null) {
            for (AdView vc : adViews) {
                vc.timer.cancel();
            }
        }

        // Without its own view the carousel is saved for onResume, and building continues only if
        // container can serve as the view.
        if (getView() == null) {
            pendingCarousel = carousel;

            if (view == null) return;
        }

        // With AppConfig.enabled, a banner set that has already been built is never replaced.
        if (AppConfig.enabled && adViews != null) return;

        if (container == null) {
            AppConfig.Dev.logTagged("AdFragment", "Ads not displayed due container");
            return;
        }

        adViews = new ArrayList<>();

        List<Ad> ads = carousel.getItems();

        container.removeAllViews();

        int next;

        // next wraps to the start: with three ads, index 0 leads to 1, 1 leads to 2, and 2 leads
        // back to 0.
        for (int index = 0, size = ads.size(); index < size; index++) {

            Ad ad = ads.get(index);

            next = index + 1;
            if (next > size - 1) next = 0;

            ImageView imageView = new ImageView(container.getContext());

            sizeBanner(imageView);

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setContentDescription(ThemeColors.getText("general_action_banner"));

            imageView.setOnClickListener(new AdClickListener(this, ad, activity));

            ImageUtil.loadBitmapAsync(ad.getImageUrl(), new IconBitmapListener(this, imageView));


            // A single ad is shown directly, with no timer. Its view is logged only while
            // getLogged() is "0"; the ad row is then marked logged_this_session.
            if (ads.size() == 1) {
                imageView.setTag(ads.get(0).getTag());
                container.addView(imageView);

                if (ad.getLogged().equals("0") && ad.getPath() != null) {
                    recordAdPath(ad.getId(), ad.getPath() + "/view");

                    AnalyticsTracker.INSTANCE.trackAction("adview", "ad", ad.getId());

                    ad.setLogged("1");

                    ContentValues cv = new ContentValues();
                    cv.put("logged_this_session", "1");

                    // Quotes are doubled so the value cannot break out of the SQL literal
                    DatabaseHelper.updateWhere("ad", cv, "id = '" + String.valueOf(ad.getId()).replace("'", "''") + "'");
                }
            } else {
                // This runs on every loop pass, but lastPath makes the repeats of the first ad's
                // path count only once.
                if (ads.size() > 1) {
                    Ad firstAd = ads.get(0);
                    if (firstAd != null) {
                        String pathString = firstAd.getPath();
                        if (pathString != null) recordAdPath(firstAd.getId(), pathString + "/view");
                    }
                }

                // The duration is used both as the total time and as the tick interval, so onTick
                // only refreshes the tag and onFinish performs the switch.
                AdRotationTimer counter = new AdRotationTimer(this, ad.getDuration(), ad.getDuration(), imageView, index, next);
                adViews.add(new AdView(counter, imageView, container, this, ad.getPath(), ad.getId(), ad.getTag()));

            }
        }

        // Only the first banner is made visible and counted down; the AdView constructor leaves
        // the others hidden.
        if (adViews.size() > 1) {
            adViews.get(0).showImmediately();
            adViews.get(0).startTimer();
        }

        View viewSep = container.findViewById(R.id.sep);


        // An empty carousel hides both the container and the separator.
        if (carousel.getItems().size() == 0) {
            container.setVisibility(View.GONE);
            if (viewSep != null) viewSep.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            if (viewSep != null) viewSep.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One rotating banner: its countdown, its image and its slide animations. The constructor adds
     * the image to container hidden.
     */
    static class AdView {
        private CountDownTimer timer;
        private ImageView imageView;
        private AdFragment fragment;
        private String path;
        private String adId;
        String adTag;

        TranslateAnimation slideInAnimation;
        TranslateAnimation slideOutAnimation;

        public AdView(CountDownTimer timer, ImageView imageView, ViewGroup container, AdFragment adFragment, String path, String adId, String adTag) {
            Activity activity = adFragment.getActivity() == null ? hostActivity : adFragment.getActivity();

            this.timer = timer;
            this.imageView = imageView;
            this.fragment = adFragment;
            this.path = path;
            this.adId = adId;
            this.adTag = adTag;

            container.addView(this.imageView);

            createAnimations(activity);
            hide();
        }

        /**
         * The slide-in moves from one screen width to the right into place, and the slide-out
         * moves one width to the left, each over 500 ms; fillAfter keeps the end position. Only
         * the slide-out has a listener.
         */
        private void createAnimations(Activity activity) {
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();

            slideInAnimation = new TranslateAnimation(width, 0, 0, 0);
            slideOutAnimation = new TranslateAnimation(0, -width, 0, 0);
            
            slideInAnimation.setDuration(500);
            slideOutAnimation.setDuration(500);

            slideOutAnimation.setFillAfter(true);
            slideOutAnimation.setAnimationListener(new AdViewAnimationListener(this));

            slideInAnimation.setFillAfter(true);
        }

        public void hide() {
            imageView.setVisibility(View.GONE);
        }

        /**
         * The animations are rebuilt on each slide so they use the current display width. A view
         * is counted only when tracking is enabled or no tracking URL is set.
         */
        public void slideIn() {
            Activity activity;

            activity = (fragment.getActivity() == null) ? hostActivity : fragment.getActivity();

            if (activity != null) createAnimations(activity);

            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(slideInAnimation);

            if (path != null && !path.isEmpty() && (AdManager.trackingEnabled || NetworkUtils.isNull(AdManager.trackingUrl)))
                fragment.recordAdPath(adId, path + "/view");
        }

        public void slideOut() {
            Activity activity;

            activity = (fragment.getActivity() == null) ? hostActivity : fragment.getActivity();

            if (activity != null) createAnimations(activity);

            imageView.setVisibility(View.GONE);
            imageView.startAnimation(slideOutAnimation);
        }

        public void showImmediately() {
            imageView.setVisibility(View.VISIBLE);
        }

        public void startTimer() {
            timer.start();
        }

        public void cancelTimer() {
            timer.cancel();
        }

        /**
         * Called by AdRotationTimer.onFinish on every banner before it slides the next one in.
         */
        public void stopAndHide() {
            timer.cancel();
            hide();
        }
    }
}
