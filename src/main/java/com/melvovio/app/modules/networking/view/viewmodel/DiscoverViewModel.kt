/*
 * A view model that loads contact-request lists through manager, scans for nearby badge beacons,
 * and turns result strings arriving on actionResult into calls on a weakly held presenter. attach
 * stores the presenter and registers a DiscoverObserver on actionResult, so events reach the
 * presenter only after attach. listMode picks the loaders: 2 selects the ByGroup calls and
 * receivedContacts, and any other value selects the flat ones. checkAndStart gates scanning on
 * Bluetooth support, Bluetooth enabled and location enabled, then starts a scan and posts a
 * DiscoverRefreshRunnable after scanPeriodMs. beaconScanner and handler are shared state that
 * stopScanning and unbindLifecycle release.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.loopd.sdk.beacon.model.Beacon
import com.melvovio.app.TCApplication
import com.melvovio.app.modules.networking.helper.ContactGroupsRepository
import com.melvovio.app.modules.networking.helper.ContactRequestActions
import com.melvovio.app.modules.networking.helper.ServiceResult
import com.melvovio.app.utils.AppConfig
import com.melvovio.app.utils.ContentRecord
import badge.sdk.beacon.scanner.BeaconScanner
import badge.sdk.beacon.scanner.ScanFilter
import java.lang.ref.WeakReference

class DiscoverViewModel(application: Application) : BaseViewModel(application),
    ContactGroupsRepository {
    /**
     * Set only by attach, so releasePresenter, showError or any presenter callback used before
     * attach throws UninitializedPropertyAccessException. Once the presenter is collected, get()
     * returns null and the ?. calls do nothing.
     */
    private lateinit var discoverPresenter: WeakReference<ContactRequestActions>

    private var messageEvents = MutableLiveData<Any>()
    private var statusCode = MutableLiveData<Int?>()

    private var beaconScanner: BeaconScanner? = null
    private var handler: Handler? = null
    private var nearbyContacts = MutableLiveData<Map<String?, List<ContentRecord?>?>?>()
    /**
     * Only the value 2 means grouped lists; the default 1 and any other value fall through to the
     * flat loaders and manager.contacts.
     */
    private var listMode = 1

    override val actionResult: MutableLiveData<Any>
        get() = messageEvents

    override val count: MutableLiveData<Int?>
        get() = statusCode

    override val contactsByGroup: MutableLiveData<Map<String?, List<ContentRecord?>?>?>
        get() = nearbyContacts

    override fun detachPresenter() {
    }

    private var pendingContactsData =
        MutableLiveData<Map<String?, List<ContentRecord?>?>?>()

    override val pendingContacts: MutableLiveData<Map<String?, List<ContentRecord?>?>?>
        get() = pendingContactsData

    fun setListMode(mode: Int) {
        listMode = mode
    }

    fun bindLifecycle(lifecycle: Lifecycle) {
        observeLifecycle(lifecycle)
    }

    fun observe(lifecycleOwner: LifecycleOwner) {
        observeLifecycleOwner(lifecycleOwner)
    }

    fun loadRequests() {
        // For example, after setListMode(2) this calls loadRequestsByGroup; after setListMode(1)
        // or setListMode(3) it calls loadRequests.
        if (2 == listMode) {
            manager.loadRequestsByGroup(this)
        } else manager.loadRequests(this)
    }

    fun loadReceived() {
        if (2 == listMode) {
            manager.loadReceivedByGroup(this)
        } else manager.loadReceived(this)
    }

    fun loadPending() {
        if (2 == listMode) {
            manager.loadPendingByGroup(this)
        } else manager.loadPending(this)
    }

    fun loadSent() {
        if (2 == listMode) {
            manager.loadSentByGroup(this)
        } else manager.loadSent(this)
    }

    fun loadNearby() {
        manager.loadNearby(this)
    }

    /**
     * Removing the pending handler callbacks means no DiscoverRefreshRunnable posted by
     * startScanning runs after unbinding.
     */
    fun unbindLifecycle(lifecycle: Lifecycle) {
        lifecycle.removeObserver(this)
        stopScanning()
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
    }

    val isContactAvailable: Boolean
        get() = manager.isBeaconEnabled()

    val contacts: ArrayList<ContentRecord>
        get() = if (2 == listMode) {
            manager.receivedContacts
        } else manager.contacts

    /**
     * Cleared at the start of every scan, so it holds only beacons from the latest scan; as a
     * HashSet, equal beacons are kept once.
     */
    internal val badgeBeacons = HashSet<Beacon>()
    /**
     * Delay between the scan start and the posted DiscoverRefreshRunnable.
     */
    private val scanPeriodMs = 5000L

    fun releasePresenter() {
        discoverPresenter.clear()
    }

    /**
     * Shares the instance lock with ensureBeaconScanner, so a scanner is not closed while it is
     * being replaced.
     */
    @Synchronized
    private fun stopScanning() {
        val scanner = beaconScanner ?: return

        // Stop runs only while a scan is active; the scanner is closed and dropped either way.
        if (scanner.isScanning()) {
            scanner.stopScan()
        }
        scanner.closeScanner()
        beaconScanner = null
    }

    /**
     * A String event in an unmatched case is ignored. The two badge errors are shown only in list
     * mode 2, while ERROR_UNKNOWN is shown in every mode.
     */
    internal fun onEvent(o: Any?) {
        if (o is String) {
            when (o.toString()) {
                "ERROR_DISCOVER_CONTACT_FOR_BADGE_INTERNET_UNAVAILABLE" -> {
                    if (2 == listMode) showConnectionError(true, false)
                }

                "ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN" -> {
                    if (2 == listMode) showError(
                        "general_alert_message_something_wrong",
                        false,
                        false
                    )
                }

                "ERROR_UNKNOWN" -> showError(
                    "general_alert_message_something_wrong",
                    false,
                    false
                )
            }
        } else if (o is ServiceResult) {
            // Each matched case casts output to ContentRecord, which throws ClassCastException for
            // any other type. A failed send or accept hands the contact back through addContact.
            when (o.response) {
                "ERROR_SENT_REQUEST_UNKNOWN" -> {
                    showError("general_alert_message_something_wrong", false, false)
                    onSentRequestFailed(o.output as ContentRecord)
                }

                "ERROR_SENT_REQUEST_INTERNET_UNAVAILABLE" -> {
                    showConnectionError(true, false)
                    onSentRequestFailed(o.output as ContentRecord)
                }

                "ERROR_ACCEPT_REQUEST_UNKNOWN" -> {
                    showError("general_alert_message_something_wrong", false, false)
                    onAcceptRequestFailed(o.output as ContentRecord)
                }

                "ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE" -> {
                    showConnectionError(true, false)
                    onAcceptRequestFailed(o.output as ContentRecord)
                }

                "ERROR_SENT_REQUEST_SUCCESS" -> {
                    onSentRequestSucceeded(o.output as ContentRecord)
                }

                "ERROR_ACCEPT_REQUEST_SUCCESS" -> {
                    onAcceptRequestSucceeded(o.output as ContentRecord)
                }
            }
        }
    }

    fun onContactClicked(contact: ContentRecord) {
        // The empty default makes a record without a status open through openContact.
        if ("pending" == contact.getTextOrDefault(
                "status",
                ""
            )
        ) {
            manager.openPendingContact(this, contact)
        } else {
            manager.openContact(this, contact)
        }
    }

    private fun onSentRequestFailed(ma: ContentRecord) {
        discoverPresenter.get()?.addContact(ma)
    }

    private fun onSentRequestSucceeded(ma: ContentRecord) {
        discoverPresenter.get()?.ignoreContact(ma)
    }

    private fun onAcceptRequestFailed(ma: ContentRecord) {
        discoverPresenter.get()?.addContact(ma)
    }

    /**
     * With showAsToast true, the key goes to showToast along with finish. With false, it goes to
     * openUrl and finish is not used.
     */
    private fun showConnectionError(showAsToast: Boolean, finish: Boolean) {
        if (showAsToast) discoverPresenter.get()
            ?.showToast("general_alert_message_please_check_your_connection", finish) else discoverPresenter.get()
            ?.openUrl("general_alert_message_please_check_your_connection")
    }

    /**
     * Each call builds a new scanner, so one checkAndStart pass creates up to three scanners: for
     * the support check, the enabled check and startScanning.
     */
    private fun isBluetoothEnabled(): Boolean {
        ensureBeaconScanner()
        // Yields false if no scanner is present.
        return beaconScanner?.isBluetoothEnabled ?: false
    }

    private fun isBluetoothSupported(): Boolean {
        ensureBeaconScanner()
        return beaconScanner?.isSupported ?: false
    }

    // Stops any running scanner and creates a fresh one
    @Synchronized
    private fun ensureBeaconScanner() {
        if (beaconScanner != null) {
            stopScanning()
        }
        beaconScanner = BeaconScanner(TCApplication.getInstance().applicationContext)
    }

    /**
     * stopScan is called directly, then stopScanning checks isScanning, closes the scanner and
     * sets beaconScanner to null.
     */
    internal fun release() {
        if (beaconScanner != null) {
            beaconScanner!!.stopScan()
        }
        stopScanning()
    }

    private fun onAcceptRequestSucceeded(ma: ContentRecord) {
        discoverPresenter.get()?.openProfile(ma)
    }

    /**
     * Every call registers a new DiscoverObserver on actionResult. Two calls with the same owner
     * therefore deliver each event twice.
     */
    fun attach(lifecycleOwner: LifecycleOwner, presenter: ContactRequestActions) {
        discoverPresenter = WeakReference<ContactRequestActions>(presenter)
        observe(lifecycleOwner)
        actionResult.observe(lifecycleOwner, DiscoverObserver(this))
    }

    private fun isLocationEnabled(): Boolean {
        val locationManager =
            TCApplication.getInstance()
                .applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false
        // An exception from either provider check counts as disabled. The result is true if either
        // provider is on: GPS off and network on gives true.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (_: Exception) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (_: Exception) {
        }
        return gpsEnabled || networkEnabled
    }

    private fun startScanning() {
        // The scanner is recreated here, so listeners from earlier scans are not carried over.
        ensureBeaconScanner()
        val scanner = beaconScanner ?: return
        badgeBeacons.clear()
        scanner.addListener(BeaconFoundListener(this))
        scanner.start(ScanFilter(0, -70, null))
        // Pending callbacks on the previous Handler are cleared before a new one replaces it, so
        // only the latest scan's refresh stays scheduled.
        handler?.removeCallbacksAndMessages(null)
        // The no-argument Handler binds to the calling thread's Looper, so startScanning must run
        // on a thread that has one.
        handler = Handler()
        handler?.postDelayed(DiscoverRefreshRunnable(this), scanPeriodMs)
    }

    private fun showError(message: String, showAsToast: Boolean, finish: Boolean) {
        if (showAsToast) discoverPresenter.get()?.showToast(message, finish)
        else discoverPresenter.get()?.openUrl(message)
    }

    internal fun loadBadgeContacts() {
        // When no beacon was collected, no request is made. Instead pendingContacts is set to a
        // map whose single "SORT_DEFAULT" key holds an empty list, giving {"SORT_DEFAULT": []}.
        if (!badgeBeacons.isEmpty()) {
            val beaconUUIDs: MutableList<String?> = ArrayList<String?>(badgeBeacons.size)
            for (badgeBeacon in badgeBeacons) {
                // The id of each collected beacon is sent to loadBadge; since
                // badgeBeacons is a HashSet, duplicate beacons are sent once.
                beaconUUIDs.add(badgeBeacon.id)
            }
            manager.loadBadge(this, beaconUUIDs)
        } else {
            AppConfig.Dev.logTagged("Networking", "No badge found")
            val result: MutableMap<String?, List<ContentRecord?>?> = HashMap()
            result.put("SORT_DEFAULT", ArrayList<ContentRecord?>())
            // LiveData.setValue must be called on the main thread.
            pendingContacts.value = result
        }
    }

    /**
     * Checks run in this order and the first failure wins. For example, with Bluetooth supported
     * but switched off, the toast "networking_error_enable_bluetooth" is shown and any scanner is
     * closed.
     */
    fun checkAndStart() {
        if (isBluetoothSupported()) {
            if (isBluetoothEnabled()) {
                if (isLocationEnabled()) {
                    startScanning()
                } else {
                    showError("networking_error_enable_location", true, false)
                    stopScanning()
                }
            } else {
                showError("networking_error_enable_bluetooth", true, false)
                stopScanning()
            }
        } else {
            showError("networking_error_bluetooth_not_supported", true, false)
            stopScanning()
        }
    }
}
