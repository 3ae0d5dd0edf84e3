/*
 * Sits between a contact-request view and the networking manager. acceptRequest, denyRequest and
 * loadContacts pass this object to the manager, and values set on actionResult are routed to
 * handleResult. attach must run first, because it stores the weak view reference that every alert
 * and clear call reads. It also wires actionResult to the given owner. handleResult turns error
 * strings into view alerts and success results into accept or deny handling, and once the owner
 * stops, the reference is cleared and later alerts are dropped.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import com.melvovio.app.modules.networking.helper.ContactRequestView
import com.melvovio.app.modules.networking.helper.ContactRequestsSource
import com.melvovio.app.modules.networking.helper.ServiceResult
import com.melvovio.app.utils.ContentRecord
import java.lang.ref.WeakReference

class ContactRequestViewModel(application: Application) : BaseViewModel(application),
    ContactRequestsSource {
    /**
     * Held weakly so the view model does not keep the view alive; being lateinit, reading it
     * before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var contactRequestPresenter: WeakReference<ContactRequestView>
    override val actionResult = MutableLiveData<Any>()
    override val contacts: MutableLiveData<ArrayList<ContentRecord?>?>? = MutableLiveData()

    /**
     * Handles the results posted for the accept and deny actions
     *
     * @param result error string or ServiceResult to analyze
     */
    internal fun handleResult(result: Any?) {
        // For example, ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE calls showConnectionAlert(true,
        // false), which shows the connection text as a non-dismissing message, while either
        // UNKNOWN code sends the generic text to showError; other strings are ignored.
        if (result is String) {
            if (result == "ERROR_ACCEPT_REQUEST_UNKNOWN") {
                showAlert("general_alert_message_something_wrong", false, false)
            } else if (result == "ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE") {
                showConnectionAlert(true, false)
            } else if (result == "ERROR_DENY_REQUEST_UNKNOWN") {
                showAlert("general_alert_message_something_wrong", false, false)
            } else if (result == "ERROR_DENY_REQUEST_INTERNET_UNAVAILABLE") {
                showConnectionAlert(true, false)
            }
        } else if (result is ServiceResult) {
            // On success the output is cast to ContentRecord. Any other output type throws
            // ClassCastException. Responses not listed here are ignored.
            when (result.response) {
                "ERROR_ACCEPT_REQUEST_SUCCESS" -> onAccepted(result.output as ContentRecord)
                "ERROR_DENY_REQUEST_SUCCESS" -> onDenied(result.output as ContentRecord)
            }
        }
    }

    private fun onAccepted(record: ContentRecord) {
    }

    private fun onDenied(record: ContentRecord) {
    }

    /**
     * The message flag chooses showMessage (passing dismissActivity) over showError; nothing shows
     * if the weak reference was cleared or collected.
     */
    private fun showAlert(resource: String, message: Boolean, dismissActivity: Boolean) {
        if (message) {
            contactRequestPresenter.get()?.showMessage(resource, dismissActivity)
        } else {
            contactRequestPresenter.get()?.showError(resource)
        }
    }

    /**
     * Same routing as showAlert, but always with the fixed connection resource key.
     */
    private fun showConnectionAlert(message: Boolean, dismissActivity: Boolean) {
        if (message) {
            contactRequestPresenter.get()
                ?.showMessage("general_alert_message_please_check_your_connection", dismissActivity)
        } else {
            contactRequestPresenter.get()
                ?.showError("general_alert_message_please_check_your_connection")
        }
    }

    /**
     * Runs on ON_STOP via BaseViewModel; alerts arriving afterwards are dropped until attach runs
     * again.
     */
    override fun detachPresenter() {
        contactRequestPresenter.clear()
    }

    fun acceptRequest(contact: ContentRecord) {
        manager.acceptContactRequest(this, contact)
    }

    fun clearPresenter() {
        contactRequestPresenter.clear()
    }

    fun loadContacts() {
        manager.loadContactRequests(this)
    }

    fun observeOwner(lifecycleOwner: LifecycleOwner) {
        observeLifecycleOwner(lifecycleOwner)
    }

    fun denyRequest(contact: ContentRecord) {
        manager.denyContactRequest(this, contact)
    }

    fun attach(lifecycleOwner: LifecycleOwner, contactRequestPresenter: ContactRequestView) {
        this.contactRequestPresenter = WeakReference(contactRequestPresenter)
        observeOwner(lifecycleOwner)
        // The observer is bound to the owner, so handleResult runs only while that owner is
        // active; each attach call adds one more observer.
        actionResult.observe(
            lifecycleOwner,
            Observer { handleResult(it) }
        )
    }
}
