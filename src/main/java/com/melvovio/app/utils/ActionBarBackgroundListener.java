/*
 * Builds an action bar background once a logo drawable arrives. A bitmap the width of the screen
 * and the height of the theme's action bar is filled with a second image from ResourceDownloader,
 * stretched to fit. The logo is then drawn centred on top, the result replaces the bar's
 * background, and the title is hidden. The caller's offsets array sets the logo margin. The array
 * is written to when the logo is judged transparent at its lower right, so later readers of the
 * same array see 10.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ResourceDownloader;

final class ActionBarBackgroundListener implements ImageUtil.DrawableListener {

    final TCActivity activity;
    final ActionBar actionBar;
    /**
     * Only element 0 is read, as a margin in pixels. The array is the caller's own, so writes
     * below are visible to the caller.
     */
    final int[] offsets;

    ActionBarBackgroundListener(ActionBar actionBar, TCActivity activity, int[] offsets) {
        this.actionBar = actionBar;
        this.activity = activity;
        this.offsets = offsets;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        final BitmapDrawable bd = (BitmapDrawable) drawable;
        // A null drawable, or one without a bitmap, leaves the bar untouched.
        if (bd == null || bd.getBitmap() == null)
            return;

        actionBar.setTitle(null);
        ResourceDownloader rd = new ResourceDownloader();
        final Bitmap color = rd.loadBitmap(activity);

        final TypedValue tv = new TypedValue();

        int mActionBarSize = 0;
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            mActionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        // Falls back to 48dp when the theme has no action bar size or the size resolves to zero.
        if (mActionBarSize == 0)
            mActionBarSize = DensityUtils.dpToPx(48, activity);

        final int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        final int height = mActionBarSize;
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Bitmap scaledColor = Bitmap.createScaledBitmap(color, width, height, true);
        canvas.drawBitmap(scaledColor, 0, 0, null);
        int padding = 250;

        final Bitmap bgLogo = bd.getBitmap();

        // This is the logo width after scaling to the bar height with its aspect ratio kept: a
        // 400x100 logo in a 168px bar gives 672.
        final int scaledWidth = (int) ((double) bgLogo.getWidth() * ((double) height / (double) bgLogo.getHeight()));
        // A fully transparent pixel 34 and 33 pixels in from the lower right marks the logo as
        // coloured. It then gets no padding and a margin of 10, which sends it to the else branch.
        boolean colorlogo = bgLogo.getPixel(bgLogo.getWidth() - 34, bgLogo.getHeight() - 33) == 0;

        if (colorlogo) {
            padding = 0;
            offsets[0] = 10;
        }
        if (offsets[0] > 10) {
            Bitmap scaledLogo = Bitmap.createScaledBitmap(bgLogo, scaledWidth, height, true);

            int left = (canvas.getWidth() - scaledLogo.getWidth()) / 2;
            // If the centred logo leaves more than the margin on each side, the right edge is the
            // logo's own. Otherwise the right edge is clamped to the margin from the screen edge.
            if (left > offsets[0])
                left = left + scaledLogo.getWidth();
            else
                left = width - offsets[0];

            int offset = (canvas.getWidth() - scaledLogo.getWidth()) / 2;

            canvas.drawBitmap(scaledLogo, null, new Rect(offset, 5, left, height - 5), null);
        }

        else
        {
            // Width shrinks by twice the margin plus padding, never below 1, and height by the
            // margin minus 5. With margin 10, padding 0 and 672x168, that gives 652x163, drawn 5px
            // from the top.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(bgLogo, Math.max(1, scaledWidth - (2*offsets[0] + padding)), height - (offsets[0] - 5), true);
            int offset = (canvas.getWidth() - scaledLogo.getWidth()) / 2;

            canvas.drawBitmap(scaledLogo, offset, offsets[0] / 2, null);
        }

        final BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), output);
        actionBar.setBackgroundDrawable(bitmapDrawable);
        actionBar.setDisplayShowTitleEnabled(false);
    }
}
