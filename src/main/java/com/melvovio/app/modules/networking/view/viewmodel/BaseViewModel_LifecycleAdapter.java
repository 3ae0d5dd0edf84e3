/*
 * Forwards lifecycle events of an observed owner to a BaseViewModel. Only ON_STOP triggers
 * onFragmentStop, and calls flagged onAny are ignored. When a MethodCallsLogger is given, the call
 * runs only if the logger approves that method name, so the method is not invoked twice for one
 * event.
 */
package com.melvovio.app.modules.networking.view.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BaseViewModel_LifecycleAdapter implements androidx.lifecycle.GeneratedAdapter {
  final BaseViewModel viewModel;

  BaseViewModel_LifecycleAdapter(BaseViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public void callMethods(LifecycleOwner owner, androidx.lifecycle.Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == androidx.lifecycle.Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onFragmentStop", 1)) {
        viewModel.onFragmentStop();
      }
      return;
    }
  }
}
