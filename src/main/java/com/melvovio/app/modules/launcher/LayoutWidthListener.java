package com.melvovio.app.modules.launcher;

import android.view.View;
import android.view.ViewTreeObserver;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ViewStyler;

class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TCActivity activity;
    final BaseLauncher launcher;
    final View view;

    LayoutWidthListener(BaseLauncher baseLauncher, View view, TCActivity tCActivity) {
        this.launcher = baseLauncher;
        this.view = view;
        this.activity = tCActivity;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int viewWidth;
        viewWidth = view.getWidth();
        if (viewWidth > 0) {
            ViewStyler.setActionBarColor(activity, viewWidth + viewWidth / 2 + 20);
        }
    }
}
