/*
 * Sets each loaded bitmap as the background of the view with id main, found through the fragment's
 * getView() result. The drawable is built with the application's resources.
 */
package com.melvovio.app.modules.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.web.WebFragment;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.deutschepostag36783.R;

class MainBackgroundBitmapListener implements ImageUtil.BitmapListener {
    final WebFragment fragment;
    
    MainBackgroundBitmapListener(final WebFragment fragmentArg) {
        super();
        this.fragment = fragmentArg;
    }
    
    @Override
    public void onBitmapLoaded(Bitmap b) {
        if (fragment.getView() == null) return;
        fragment.getView().findViewById(R.id.main).setBackground(new BitmapDrawable(TCApplication.getInstance().getResources(), b));
    }
}
