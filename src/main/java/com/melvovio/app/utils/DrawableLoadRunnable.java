/*
 * Runnable that hands an already loaded drawable to the task's listener when run, on whichever
 * thread executes it.
 */
package com.melvovio.app.utils;

import android.graphics.drawable.Drawable;

class DrawableLoadRunnable implements Runnable {
    final DrawableLoadTask task;
    final Drawable drawable;

    DrawableLoadRunnable(DrawableLoadTask task, Drawable drawable) {
        this.task = task;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        task.listener.onDrawableLoaded(drawable);
    }
}
