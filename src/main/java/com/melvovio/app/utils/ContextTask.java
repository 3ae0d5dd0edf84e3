/*
 * Wraps a Context in a Runnable, so that BackgroundTasks.run can be queued to run later with that
 * context.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.modules.background.BackgroundTasks;

final class ContextTask implements Runnable {
  final Context fContext;

  ContextTask(Context context) {
    fContext = context;
  }

  @Override
  public void run() {
  	Context context = fContext;
    BackgroundTasks.run(context);
  }
}
