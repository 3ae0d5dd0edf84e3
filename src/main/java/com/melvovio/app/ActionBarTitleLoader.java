/*
 * Sets up the action bar of a BaseFragment once its logo drawable has loaded. Arguments can carry
 * a title and a home-as-up flag. A title, which may come from the app row in the database, takes
 * priority over the logo. With no title, the logo is scaled and drawn centred on the downloaded
 * background bitmap, and the result becomes the action bar background.
 */
package com.melvovio.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.ResourceDownloader;
import com.melvovio.app.utils.StringUtils;

/**
 * {@link ImageUtil.DrawableListener} that sets up the action bar of the
 * given {@link BaseFragment}: background, title, or the loaded logo drawn
 * centred onto the background when no title is set.
 */
class ActionBarTitleLoader implements ImageUtil.DrawableListener {

    final BaseFragment activity;
    final Bundle arguments;

    ActionBarTitleLoader(BaseFragment activity, Bundle arguments) {
        this.activity = activity;
        this.arguments = arguments;
    }

    @Override
    public void onDrawableLoaded(Drawable d) {
        // Every later step uses the activity, so a fragment that is no longer attached is skipped.
        if (activity.getActivity() == null) return;

        String title = null;
        boolean showHomeAsUp = true;
        if (arguments != null) {
            // Defaults to true when the key is missing or there are no arguments at all.
            showHomeAsUp = arguments.getBoolean(BaseFragment.SHOW_HOME_AS_UP_KEY, true);
            title = arguments.getString(BaseFragment.TITLE_KEY);
        }
        ActionBar actionbar = ((TCActivity) activity.getActivity())
                .getSupportActionBar();

        BitmapDrawable bitmapDrawable = null;
        if(d == null) {
            // Without a drawable, a blank title falls back to the app's name unless appId is null
            // or "0".
            if (StringUtils.isBlank(title)
                    && AppConfig.appId != null && !AppConfig.appId.equals("0")) {
                ContentRecord c = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
                title = c.getText("name");
            }
        } else {
            bitmapDrawable = (BitmapDrawable) d;
        }

        if (actionbar != null) {
            // The background bitmap is set before any branch runs; the title branch then sets it
            // again.
            actionbar.setBackgroundDrawable(new BitmapDrawable(activity
                            .getResources(), new ResourceDownloader()
                            .loadBitmap(activity.getActivity())));

            if (title != null) {
                actionbar.setBackgroundDrawable(new BitmapDrawable(activity
                        .getResources(), new ResourceDownloader()
                        .loadBitmap(activity.getActivity())));
                actionbar.setDisplayShowTitleEnabled(true);
                actionbar.setTitle(title);
                if (activity.getActivity() != null) {
                    activity.getActivity().setTitle(title);
                }
            } else if (bitmapDrawable != null) {
                // Example: with a 168 px bar and a 1080 px screen, the background is stretched to
                // 1080x168.
                Bitmap bg = new ResourceDownloader()
                        .loadBitmap(activity.getActivity());

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                if (activity.getActivity().getTheme().resolveAttribute(
                        android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(
                            tv.data, activity.getActivity().getResources()
                                    .getDisplayMetrics());
                }
                // Example: a 400x200 logo gives ratio 168/200 = 0.84 and width 336 - 20 = 316.
                if (actionBarHeight == 0) { // Fall back to 48dp when the theme gives no height
                    actionBarHeight = DensityUtils.dpToPixels(48f, activity
                            .getActivity());
                }

                int screenWidth = activity.getActivity().getWindowManager()
                        .getDefaultDisplay().getWidth();

                Bitmap result = Bitmap.createBitmap(screenWidth, actionBarHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);

                canvas.drawBitmap(Bitmap.createScaledBitmap(bg, screenWidth,
                        actionBarHeight, true), 0, 0, null);

                Bitmap b = bitmapDrawable.getBitmap();
                double ratio = (double) actionBarHeight
                        / (double) b.getHeight();
                int nw = (int) (ratio * (double) b.getWidth()) - 20;
                // Subtracting 10 from the height and drawing at y = 5 leaves a 5 px margin above
                // and below.
                b = Bitmap.createScaledBitmap(b, nw, actionBarHeight - 10, true);

                // Centring: (1080 - 316) / 2 = 382 px from the left edge.
                canvas.drawBitmap(b, (canvas.getWidth() - b.getWidth()) / 2, 5,
                        null);

                actionbar.setBackgroundDrawable(new BitmapDrawable(activity
                        .getResources(), result));
                // The title is hidden because the composed bitmap already shows the logo.
                actionbar.setDisplayShowTitleEnabled(false);
            } else {
                // Reached when title is null and no drawable arrived; the app name comes from the
                // app row.
                ContentRecord c = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
                actionbar.setTitle(c.getText("name"));
                if (activity.getActivity() != null) {
                    activity.getActivity().setTitle(c.getText("name"));
                }
            }

            // Applied in every branch, using the argument value or the default of true.
            actionbar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
