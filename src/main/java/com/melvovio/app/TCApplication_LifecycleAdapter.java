/*
 * Routes process lifecycle events to TCApplication: ON_DESTROY to onAppDestroy, ON_PAUSE to
 * onAppBackgrounded and ON_START to onAppForegrounded; other events do nothing.
 */
package com.melvovio.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class TCApplication_LifecycleAdapter implements GeneratedAdapter {
  final TCApplication app;

  TCApplication_LifecycleAdapter(TCApplication app) {
    this.app = app;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                                  boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // There are no ON_ANY handlers, so such passes return at once.
    if (onAny)
      return;

    if (event == Lifecycle.Event.ON_DESTROY) {
      // With a logger, each method runs only if approveCall accepts its name for this pass;
      // without one, it always runs.
      if (!hasLogger || logger
              .approveCall("onAppDestroy", 1))
        app.onAppDestroy();

      return;
    }

    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger
              .approveCall("onAppBackgrounded", 1))
        app.onAppBackgrounded();

      return;
    }

    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger
              .approveCall("onAppForegrounded", 1))
        app.onAppForegrounded();

      return;
    }
  }
}
