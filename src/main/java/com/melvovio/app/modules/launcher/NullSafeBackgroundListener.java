/*
 * Sets each loaded bitmap as the background of the view returned by the fragment's getView(), wrapped
 * with the application's resources.
 */
package com.melvovio.app.modules.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.ImageUtil;

 class NullSafeBackgroundListener implements ImageUtil.BitmapListener {
    final LauncherFragment2 fragment;
    NullSafeBackgroundListener(final LauncherFragment2 launcherFragmentArg) { super(); this.fragment = launcherFragmentArg; }
    @Override
    public void onBitmapLoaded(Bitmap b) {
        View mainView = fragment.getView();
        // When getView() returns null the bitmap is discarded instead of throwing, so an image that
        // arrives late is simply dropped.
        if (mainView != null) {
            mainView.setBackground(new BitmapDrawable(TCApplication.getInstance().getResources(), b));
        }
    }
}
