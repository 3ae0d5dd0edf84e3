/*
 * Builds the action bar background from a loaded logo drawable. A bitmap as wide as the display
 * and as tall as the action bar is first filled with the stretched background bitmap from
 * ResourceDownloader. The logo is then scaled to that height and centred on top. The title is
 * cleared and hidden so only the composed image shows, and nothing changes when the activity is
 * gone or the drawable has no bitmap.
 */
package com.melvovio.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;

import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.ResourceDownloader;

class ActionBarLogoListener implements ImageUtil.DrawableListener {
    final NavbarTitleImageActivity fragment;

    ActionBarLogoListener(NavbarTitleImageActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        // The drawable must be a BitmapDrawable or null, since the cast runs before any check.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        if (fragment.getActivity() == null) {
            return;
        }
        ActionBar gbar = ((TCActivity) fragment.getActivity()).getSupportActionBar();
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            gbar.setTitle(null);
            Bitmap bitmap = new ResourceDownloader().getBackgroundBitmap(fragment.getActivity());
            int logoheight = 0;
            TypedValue typed_value = new TypedValue();
            // Height comes from the theme's actionBarSize; when that does not resolve, or resolves
            // to zero, 48dp is used instead.
            if (fragment.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typed_value, true)) {
                logoheight = TypedValue.complexToDimensionPixelSize(typed_value.data, fragment.getActivity().getResources().getDisplayMetrics());
            }
            if (logoheight == 0) {
                logoheight = DensityUtils.dpToPx(48.0f, fragment.getActivity());
            }
            // The full display width is used, so the background spans the whole bar.
            int logowidth = fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
            Bitmap canvasBitmap = Bitmap.createBitmap(logowidth, logoheight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, logowidth, logoheight, true), 0.0f, 0.0f, null);

            Bitmap drawableBitmap = bitmapDrawable.getBitmap();

            // Example: a 168 px bar and a 400x100 logo give a ratio of 1.68.
            double scaleRatio = (double) logoheight / (double) drawableBitmap.getHeight();

            // Continuing the example, the logo becomes 672 - 20 = 652 px wide and 168 - 10 = 158
            // px high, so it is slightly narrowed and leaves 10 px of height spare.
            drawableBitmap = Bitmap.createScaledBitmap(drawableBitmap, (int) (((double) drawableBitmap.getWidth()) * scaleRatio) - 20, logoheight - 10, true);
            // x is the integer half of the spare width; y = 5 puts the 5 px gap above and below
            // the 158 px logo inside the 168 px bar.
            canvas.drawBitmap(drawableBitmap, (float) ((canvas.getWidth() - drawableBitmap.getWidth()) / 2), (float) 5, null);

            gbar.setBackgroundDrawable(new BitmapDrawable(fragment.getResources(), canvasBitmap));
            gbar.setDisplayShowTitleEnabled(false);
        }
    }
}
