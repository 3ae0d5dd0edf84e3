/*
 * Dispatches lifecycle events to a BackgroundObserver without reflection. ON_RESUME calls
 * addListener, ON_PAUSE calls removeListener, and every other event, including the onAny pass,
 * does nothing.
 */
package com.melvovio.app.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BackgroundTaskUtil_BackgroundObserver_LifecycleAdapter implements GeneratedAdapter {
  final BackgroundTaskUtil.BackgroundObserver observer;

  BackgroundTaskUtil_BackgroundObserver_LifecycleAdapter(BackgroundTaskUtil.BackgroundObserver observer) {
    this.observer = observer;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      // When a logger is given, each handler runs only if the logger approves its name with call
      // type 1; without a logger it always runs.
      if (!hasLogger || logger.approveCall("addListener", 1)) {
        observer.addListener();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("removeListener", 1)) {
        observer.removeListener();
      }
      return;
    }
  }
}
