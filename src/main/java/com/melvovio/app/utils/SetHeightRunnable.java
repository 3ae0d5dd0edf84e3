/*
 * Runnable that copies one view's measured height into another view's RelativeLayout height.
 */
package com.melvovio.app.utils;

import android.view.View;
import android.widget.RelativeLayout;

class SetHeightRunnable implements Runnable {
    final ListItem.TCListObjectAdapter adapter;
    final View sourceView;
    final View targetView;

    SetHeightRunnable(ListItem.TCListObjectAdapter adapter, View view, View view2) {
        this.adapter = adapter;
        this.targetView = view;
        // The second constructor argument is the source of the height and the first is the target.
        this.sourceView = view2;
    }

    @Override
    public void run() {
        // The target's parent must be a RelativeLayout, or the cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.targetView.getLayoutParams();
        // This reads 0 unless sourceView has already been measured.
        layoutParams.height = this.sourceView.getMeasuredHeight();
        this.targetView.setLayoutParams(layoutParams);
    }
}
