/*
 * Drives a contact-list screen by forwarding load, refresh and delete requests to the inherited
 * manager, passing itself as the callback. It turns the status strings and ServiceResult objects
 * posted to syncResult into calls on a weakly held ContactListView. attach must run before
 * anything touches the view: it stores the view and starts observing syncResult on the given
 * lifecycle owner, so events are handled only while that owner is active. It also writes batches
 * of contact-provider operations through the application's ContentResolver, logging each result
 * and logging any exception instead of rethrowing it.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import android.content.ContentProviderOperation
import android.location.Location
import android.provider.ContactsContract
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.melvovio.app.TCApplication
import com.melvovio.app.modules.networking.helper.ContactListView
import com.melvovio.app.modules.networking.helper.ContactRepository
import com.melvovio.app.modules.networking.helper.ServiceResult
import com.melvovio.app.utils.AppConfig
import com.melvovio.app.utils.LocationHelper
import com.melvovio.app.utils.ContentRecord
import java.io.File
import java.lang.ref.WeakReference

class ContactViewModel(application: Application) :
        BaseViewModel(application),
        ContactRepository {

    /**
     * Observed in attach and routed to dispatchEvent; a posted value that is neither a String nor
     * a ServiceResult matches no branch there and is ignored.
     */
    override val syncResult = MutableLiveData<Any>()
    override val contactsByLetter = MutableLiveData<MutableMap<String?, ArrayList<ContentRecord>>>()
    override val groupedContacts = MutableLiveData<MutableMap<String, ArrayList<ContentRecord>>>()
    override val contactCount = MutableLiveData<Int>()
    override val listContact = MutableLiveData<List<ContentRecord>>()
    /**
     * Held weakly so the view model does not keep a destroyed view alive; every use goes through
     * get()?. and silently does nothing once the view is gone. Must be set by attach before
     * detachPresenter or any use, or lateinit throws.
     */
    private lateinit var contactPresenter: WeakReference<ContactListView>

    /**
     * Unlike the get()?. calls elsewhere, this throws NullPointerException once the view has been
     * collected or detachPresenter has cleared the reference.
     */
    internal fun getPresenter(): ContactListView = contactPresenter.get()!!

    companion object {
        @JvmStatic
        fun getPresenterRef(viewModel: ContactViewModel): WeakReference<ContactListView> = viewModel.contactPresenter
    }

    /**
     * The view is stored before observing because LiveData hands its last value to a newly active
     * observer, and dispatchEvent needs the view by then. Each call adds another observer, so
     * calling attach twice makes each event dispatch twice.
     */
    fun attach(lifecycleOwner: LifecycleOwner, contactPresenter: ContactListView) {
        this.contactPresenter = WeakReference(contactPresenter)
        observeLifecycleOwner(lifecycleOwner)
        syncResult.observe(lifecycleOwner, Observer { dispatchEvent(it) })
    }

    override fun observeLifecycle(lifecycle: Lifecycle) {
        registerLifecycle(lifecycle)
    }

    fun bindLifecycle(lifecycle: Lifecycle) {
        observeLifecycle(lifecycle)
    }

    override fun observeLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        registerLifecycleOwner(lifecycleOwner)
    }

    /**
     * Only the reference is cleared; the syncResult observer stays until its owner is destroyed,
     * and events that arrive in the meantime reach no view.
     */
    override fun detachPresenter() {
        contactPresenter.clear()
    }

    /**
     * Exactly one branch runs. With a filter applied, only progress is hidden. With search
     * results, the full list is shown under "SORT_DEFAULT". Otherwise the loading state follows
     * isNetworkAvailable. Then a first load starts observing the session, while a later load hides
     * progress and reloads session data directly.
     */
    fun refreshView(isFirstLoad: Boolean) {
        when {
            hasFilterApplied() -> contactPresenter.get()?.hideProgress()
            hasSearchResults() -> {
                contactPresenter.get()?.hideProgress()
                contactPresenter.get()?.showContactList("SORT_DEFAULT", getContacts())
            }
            else -> contactPresenter.get()?.setLoading(isNetworkAvailable())
        }

        if (isFirstLoad) {
            observeSessionData()
        } else {
            contactPresenter.get()?.hideProgress()
            manager.loadSessionData(this)
        }
    }

    private fun registerCallback() {
        manager.registerCallback(this)
    }

    private fun observeSessionData() {
        manager.observeSession(this)
    }

    fun refreshContacts() {
        // isError true routes this to the view's showMessage with dispatchEvent false.
        showMessage("general_alert_message_loading", true, false)
        manager.refreshContacts(this)
    }

    fun initialize() {
        // The callback is registered before the session is observed.
        registerCallback()
        observeSessionData()
    }

    fun loadContacts() {
        manager.loadContacts(this)
    }

    fun getContactCount(): Int {
        return manager.count()
    }

    fun loadFavorites() {
        manager.observeFavorites(this)
        manager.loadFavorites(this)
    }

    fun loadSuggestions() {
        manager.observeSuggestions(this)
        manager.loadSuggestions(this)
    }

    fun loadRecent() {
        manager.observeRecent(this)
        manager.loadRecent(this)
    }

    fun loadPending() {
        manager.observePending(this)
        manager.loadPending(this)
    }

    /**
     * loadLocation is called right after the request is issued, without waiting for onLocation. A
     * failure to issue the request is only logged, and loading still proceeds.
     */
    fun loadLocationContacts() {
        requestLocation()
        manager.loadLocation(this)
    }

    fun getFavoriteContacts(): ArrayList<ContentRecord> {
        return manager.getFavorites()
    }

    fun getSuggestedContacts(): ArrayList<ContentRecord> {
        return manager.getSuggestions()
    }

    fun hasRecentContacts(): Boolean {
        return manager.hasRecent()
    }

    fun deleteContact(contact: ContentRecord) {
        manager.deleteContact(this, contact)
    }

    fun removeContact(contact: ContentRecord) {
        manager.removeContact(this, contact)
    }

    fun isNetworkAvailable(): Boolean {
        // Both checks must pass. The second uses the application singleton's context rather than
        // this view model's application.
        return manager.isConnected() && manager.isOnline(TCApplication.getInstance().applicationContext)
    }

    private fun requestLocation() {
        try {
            LocationHelper().requestLocation(getApplication(), object : LocationHelper.LocationResult() {
                override fun onLocation(location: Location?) {
                    manager.setLocation(location)
                }
            })
        } catch (exc: Exception) {
            AppConfig.Dev.logTagged("Networking", "Error while getting location ${exc.message}")
        }
    }

    // Events posted to syncResult are either status strings or results carrying a contact
    internal fun dispatchEvent(event: Any?) {
        when (event) {
            is String -> handleEvent(event)
            is ServiceResult -> {
                // Only these two responses are handled; any other ServiceResult response is
                // dropped. The output cast throws if the result does not carry a ContentRecord.
                when (event.response) {
                    "ERROR_CANCEL_REQUEST_SUCCESS" -> handleCancelRequestSuccess(event.output as ContentRecord)
                    "ERROR_CONTACT_DELETE_SUCCESS" -> handleContactDeleted(event.output as ContentRecord)
                }
            }
        }
    }

    /**
     * Each branch maps one status string to a message key on the view, and strings that match no
     * branch are ignored. The three discover-contact errors hide progress before showing their
     * message.
     */
    private fun handleEvent(event: Any?) {
        when {
            (event as? String) == "DOWNLOAD_REGISTRANT_SUCCESS" -> onDownloadRegistrantSuccess()
            (event as? String) == "ERROR_DOWNLOAD_REGISTRANT_INTERNET_UNAVAILABLE" -> showConnectionError(true, true)
            (event as? String) == "ERROR_DOWNLOAD_REGISTRANT_UNKNOWN" -> showMessage("general_alert_message_something_wrong", true, true)
            (event as? String) == "ERROR_DISCOVER_CONTACT_FOR_EVENT_INTERNET_UNAVAILABLE" -> {
                hideLoading()
                showConnectionError(false, false)
            }
            (event as? String) == "ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT" -> {
                hideLoading()
                showMessage("networking_msg_no_contact_discover", false, false)
            }
            (event as? String) == "ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN" -> {
                hideLoading()
                showMessage("general_alert_message_something_wrong", false, false)
            }
            (event as? String) == "ERROR_CONTACT_DELETE_UNKNOWN" ||
            (event as? String) == "ERROR_CANCEL_REQUEST_UNKNOWN" ||
            (event as? String) == "ERROR_EXPORT_TO_EMAIL" ||
            (event as? String) == "ERROR_UNKNOWN" -> showMessage("general_alert_message_something_wrong", false, false)
            (event as? String) == "ERROR_CONTACT_DELETE_INTERNET_UNAVAILABLE" ||
            (event as? String) == "ERROR_CANCEL_REQUEST_INTERNET_UNAVAILABLE" -> showConnectionError(true, false)
        }
    }

    /**
     * isError selects the channel. true calls the view's showMessage and passes dispatchEvent on,
     * while false calls showError and drops the flag. For example,
     * ("networking_msg_no_contact_discover", false, false) ends in showError with that key.
     */
    private fun showMessage(message: String, isError: Boolean, dispatchEvent: Boolean) {
        if (isError) contactPresenter.get()?.showMessage(message, dispatchEvent)
        else contactPresenter.get()?.showError(message)
    }

    /**
     * Uses the same routing as showMessage, with a fixed connection-error key.
     */
    private fun showConnectionError(isError: Boolean, dispatchEvent: Boolean) {
        if (isError) contactPresenter.get()?.showMessage("general_alert_message_please_check_your_connection", dispatchEvent)
        else contactPresenter.get()?.showError("general_alert_message_please_check_your_connection")
    }

    private fun hideLoading() {
        contactPresenter.get()?.hideProgress()
    }

    private fun onDownloadRegistrantSuccess() {
        // The loading flag is cleared first, so refreshView then runs as a first load and observes
        // the session again.
        setLoadingState(false)
        refreshView(true)
    }

    private fun handleContactDeleted(contact: ContentRecord) {
        contactPresenter.get()?.removeContact(contact)
    }

    /**
     * A cancelled request leaves the view the same way a deleted contact does: the contact is
     * removed from the displayed list.
     */
    private fun handleCancelRequestSuccess(contact: ContentRecord) {
        contactPresenter.get()?.removeContact(contact)
    }

    private fun hasFilterApplied(): Boolean {
        return manager.hasFilterApplied()
    }

    private fun hasSearchResults(): Boolean {
        return manager.hasSearchResults()
    }

    private fun getContacts(): List<ContentRecord> {
        return manager.getContacts()
    }

    private fun setLoadingState(isLoading: Boolean) {
        manager.setLoading(isLoading)
    }

    override fun importFile(file: File) {
        // Hands the file to the view; nothing happens if the view is gone.
        contactPresenter.get()?.saveFile(file)
    }

    override fun applyOperations(providerOperation: ArrayList<ContentProviderOperation>) {
        try {
            // If the application context is null, the safe calls skip the batch, and nothing is
            // written or logged.
            val resolver = TCApplication.getInstance().applicationContext?.contentResolver
            // applyBatch runs all operations under the contacts authority and returns one result
            // per operation; each result's count and uri are logged.
            resolver?.applyBatch(ContactsContract.AUTHORITY, providerOperation)?.forEach {
                AppConfig.Dev.logTagged("Add To Contact Book", "Result : ${it.count} : ${it.uri}")
            }
        } catch (exc: Exception) {
            // Any failure in the batch is logged and swallowed, so the caller gets no sign that
            // the contact book was not updated.
            AppConfig.Dev.logTagged("Networking", "Failed to write to contact book : ${exc.message}")
        }
    }

    /**
     * Request completion is ignored here; the view learns of outcomes only through syncResult
     * events.
     */
    override fun onRequestComplete() {}
}
