/*
 * Base for Android view models that each build their own NetworkingManager from the application
 * and detach their presenter when an observed lifecycle reaches ON_STOP. Subclasses supply
 * detachPresenter, and callers register the view model either with a Lifecycle or through a
 * LifecycleOwner. The stop callback only fires after one of those registrations. isRequesting
 * simply asks the manager whether a request is running.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.melvovio.app.modules.common.manager.NetworkingManager

abstract class BaseViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {
    protected val manager = NetworkingManager(application)

    open fun observeLifecycle(lifecycle: Lifecycle) {
        registerLifecycle(lifecycle)
    }

    fun registerLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    val isRequesting: Boolean
        get() = manager.isRequestRunning()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onFragmentStop() {
        detachPresenter()
    }

    abstract fun detachPresenter()
    open fun observeLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        registerLifecycleOwner(lifecycleOwner)
    }

    fun registerLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }
}
