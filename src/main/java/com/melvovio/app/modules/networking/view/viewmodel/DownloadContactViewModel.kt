/*
 * A view model that exposes actionResult for observers and, on detach, drops its weak presenter
 * reference and stops the ContactExchangeManager.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.melvovio.app.modules.networking.helper.ActionResultSource
import com.melvovio.app.modules.networking.helper.DownloadContactPresenter
import com.melvovio.app.utils.AppConfig
import badge.sdk.beacon.scanner.ContactExchangeManager
import java.lang.ref.WeakReference

class DownloadContactViewModel(application: Application) : BaseViewModel(application),
    ActionResultSource {
    private lateinit var contactPresenter: WeakReference<DownloadContactPresenter>

    private lateinit var contactExchangeManager: ContactExchangeManager

    private var messageEvents = MutableLiveData<Any>()

    override val actionResult: MutableLiveData<Any>
        get() = messageEvents

    /**
     * Every exception from stop is logged and swallowed. This includes the
     * UninitializedPropertyAccessException raised when contactExchangeManager was never assigned,
     * so detaching never fails here.
     */
    private fun stopDetection() {
        try {
            contactExchangeManager.stop()
        } catch (e: Exception) {
            AppConfig.Dev.logTagged("Networking", "Error while stopping detection")
        }
    }

    /**
     * The presenter reference is cleared first, if it has been set, and detection is stopped
     * afterwards.
     */
    override fun detachPresenter() {
        if (::contactPresenter.isInitialized) contactPresenter.clear()
        stopDetection()
    }
}
