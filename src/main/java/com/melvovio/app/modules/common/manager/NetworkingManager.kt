/*
 * Serves the networking screens from local "leads" rows joined to "registrant". The observe and
 * load methods post rows to the LiveData of ContactRepository, ContactGroupsRepository or
 * ContactRequestsSource. The load variants first download on a background thread and read the rows
 * again only after a successful download. Server calls go through request(), and change() or
 * answer() then update "leads". background() counts its running threads so that isRequestRunning
 * can report them.
 */
package com.melvovio.app.modules.common.manager

import android.content.ContentValues
import android.content.Context
import android.location.Location
import badge.sdk.beacon.scanner.BeaconScanner
import com.melvovio.app.modules.contacts.repository.ContactRepository as ContactStore
import com.melvovio.app.modules.networking.helper.ContactGroupsRepository
import com.melvovio.app.modules.networking.helper.ContactRepository
import com.melvovio.app.modules.networking.helper.ContactRequestsSource
import com.melvovio.app.modules.networking.helper.ServiceResult
import com.melvovio.app.utils.ContentRecord
import com.melvovio.app.utils.NetworkUtils
import com.melvovio.app.utils.WebApi
import com.melvovio.app.utils.database.DatabaseHelper
import com.melvovio.app.utils.EventSession
import com.melvovio.app.utils.ModuleFlags.UserSession
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/**
 * Networking contacts of the current event for the view models. Contacts are the registrants of
 * the "leads" table, by lead status: "accepted" (contacts), "received" (requests to answer),
 * "pending" (requests sent). Loads read these rows; server calls run on a background thread and
 * report their outcome as event strings or ServiceResults on the listener's LiveData.
 */
class NetworkingManager(context: Context) {
    /**
     * The application context is kept so that threads started here do not hold an activity. The
     * given context is used only when it has none.
     */
    private val context: Context = context.applicationContext ?: context
    private val store = ContactStore(this.context)
    /**
     * Number of background() threads still running. It rises before a thread starts and drops in
     * its finally block, so a failing task does not leave it above zero.
     */
    private val requests = AtomicInteger()
    /**
     * Set by refreshContacts and setLoading. While it is true, loadSessionData starts no download.
     */
    private var loading = false
    private var location: Location? = null

    /** The active filter of the contact list, null for none. */
    var filter: String? = null
    /** The rows of the last search, null when no search is active. */
    var searchResults: List<ContentRecord>? = null

    fun isRequestRunning(): Boolean = requests.get() > 0

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    fun isConnected(): Boolean = NetworkUtils.isConnected()

    fun isOnline(context: Context): Boolean = NetworkUtils.isOnline(context)

    fun setLocation(location: Location?) {
        this.location = location
    }

    fun hasFilterApplied(): Boolean = !filter.isNullOrBlank()

    fun hasSearchResults(): Boolean = searchResults != null

    /**
     * An active search replaces the accepted contacts. An empty search list still counts as a
     * result, so the screen shows nothing rather than every contact.
     */
    fun getContacts(): List<ContentRecord> = searchResults ?: query("accepted")

    /**
     * JvmName keeps this getter from clashing on the JVM with getContacts(), which has the same
     * name and no parameters.
     */
    @get:JvmName("getContactRows")
    val contacts: ArrayList<ContentRecord>
        get() = query("accepted")

    val receivedContacts: ArrayList<ContentRecord>
        get() = query("received")

    /**
     * Counts every accepted lead row, including rows flagged deleted, which query() leaves out.
     */
    fun count(): Int = DatabaseHelper.countWhere("leads", "status", "accepted")

    /**
     * A new scanner is built on each call. The result is true only when beacons are supported and
     * Bluetooth is on.
     */
    fun isBeaconEnabled(): Boolean {
        val scanner = BeaconScanner(context)
        return scanner.isSupported && scanner.isBluetoothEnabled
    }

    // Local rows

    private fun query(status: String): ArrayList<ContentRecord> = DatabaseHelper.queryFull(false,
        "leads INNER JOIN registrant ON registrant.id = leads.registrantid",
        arrayOf("registrant.id AS id", "registrant.firstname AS firstname", "registrant.name AS name", "registrant.company AS company",
            "registrant.function AS function", "registrant.imageurl AS imageurl", "registrant.email AS email", "leads.status AS status"),
        "leads.status = ? AND (leads.deleted IS NULL OR leads.deleted != '1')", arrayOf(status), null, null, "registrant.name", null)

    fun getFavorites(): ArrayList<ContentRecord> {
        // Collects the tableid of the favoritesv2 rows matched on table_value "registrant".
        val ids = DatabaseHelper.queryWhere("favoritesv2", "table_value", arrayOf("registrant")).map { it.getText("tableid") }.toSet()
        // Keeps the name order of the accepted contacts and drops those that are not in the set.
        return ArrayList(query("accepted").filter { ids.contains(it.getText("id")) })
    }

    /** Registrants of the event that are not yet contacts. */
    fun getSuggestions(): ArrayList<ContentRecord> = DatabaseHelper.queryFull(false, "registrant",
        arrayOf("id", "firstname", "name", "company", "function", "imageurl"),
        "id NOT IN (SELECT registrantid FROM leads) AND id != ?", arrayOf(UserSession.getRegistrantId(context)), null, null, "name", "25")

    fun hasRecent(): Boolean = DatabaseHelper.countWhere("leads", "status", "accepted") > 0

    /**
     * query() sorts by name, so these are the last ten by name, not the latest added. With fewer
     * than ten contacts, all of them are returned.
     */
    private fun recent(): ArrayList<ContentRecord> = ArrayList(query("accepted").takeLast(10))

    private fun byLetter(rows: List<ContentRecord>): MutableMap<String?, ArrayList<ContentRecord>> {
        // The key is the first character of the name, upper-cased, so "de Vries" and "Dunn" share
        // "D". A null name gives a null key, which nullsFirst sorts ahead of the letters.
        val map = sortedMapOf<String?, ArrayList<ContentRecord>>(nullsFirst())
        rows.forEach { map.getOrPut(it.getText("name")?.take(1)?.uppercase()) { ArrayList() }.add(it) }
        return map
    }

    private fun byGroup(rows: List<ContentRecord>): Map<String?, List<ContentRecord?>?> =
        byLetter(rows).mapValues { it.value as List<ContentRecord?> }

    /**
     * Latest rows of each named section. section() may run on several background threads at once,
     * so it locks this map and posts a copy, giving observers a snapshot that later calls do not
     * change.
     */
    private val sections = HashMap<String, ArrayList<ContentRecord>>()

    private fun section(listener: ContactRepository, name: String, rows: ArrayList<ContentRecord>) {
        synchronized(sections) {
            sections[name] = rows
            listener.groupedContacts.postValue(HashMap(sections))
        }
    }

    // Contact list

    private var callback: ContactRepository? = null

    fun registerCallback(listener: ContactRepository) {
        callback = listener
    }

    fun observeSession(listener: ContactRepository) {
        // Runs on the calling thread. postValue lets it be called from background threads too.
        val rows = query("accepted")
        listener.listContact.postValue(rows)
        listener.contactsByLetter.postValue(byLetter(rows))
        listener.contactCount.postValue(rows.size)
    }

    fun loadSessionData(listener: ContactRepository) {
        // While a refresh runs, no second download starts and the listener keeps its current rows.
        if (loading) return
        background(listener) {
            // After a failed download the LiveData stays as it was, but onRequestComplete still
            // fires.
            if (download()) observeSession(listener)
        }
    }

    fun loadContacts(listener: ContactRepository) = observeSession(listener)

    fun refreshContacts(listener: ContactRepository) {
        // Set before the thread starts, so a loadSessionData made right after this call is
        // skipped.
        loading = true
        background(listener) {
            try {
                // Being offline is checked first, so no request is made. A false download covers
                // no answer, a non-"200" status and unparsable JSON.
                listener.syncResult?.postValue(when {
                    !NetworkUtils.isOnline(context) -> "ERROR_DOWNLOAD_REGISTRANT_INTERNET_UNAVAILABLE"
                    download() -> "DOWNLOAD_REGISTRANT_SUCCESS"
                    else -> "ERROR_DOWNLOAD_REGISTRANT_UNKNOWN"
                })
            } finally {
                // Cleared in finally, so an exception from download() does not block later loads.
                // background() reports that exception as ERROR_UNKNOWN.
                loading = false
            }
        }
    }

    /**
     * The observe methods read and post on the caller's thread. Each load method downloads first,
     * then calls its observe method.
     */
    fun observeFavorites(listener: ContactRepository) = section(listener, "favorites", getFavorites())
    fun loadFavorites(listener: ContactRepository) = background(listener) { if (download()) observeFavorites(listener) }
    fun observeSuggestions(listener: ContactRepository) = section(listener, "suggestions", getSuggestions())
    fun loadSuggestions(listener: ContactRepository) = background(listener) { if (download()) observeSuggestions(listener) }
    fun observeRecent(listener: ContactRepository) = section(listener, "recent", recent())
    fun loadRecent(listener: ContactRepository) = background(listener) { if (download()) observeRecent(listener) }
    fun observePending(listener: ContactRepository) = section(listener, "pending", query("pending"))
    fun loadPending(listener: ContactRepository) = background(listener) { if (download()) observePending(listener) }

    /**
     * Registrants near the last location (networking/discover); none stored yet sends no position.
     */
    fun loadLocation(listener: ContactRepository) = background(listener) {
        if (!NetworkUtils.isOnline(context)) {
            listener.syncResult?.postValue("ERROR_DISCOVER_CONTACT_FOR_EVENT_INTERNET_UNAVAILABLE")
            return@background
        }
        val params = ArrayList<Pair<String, String?>>()
        // Coordinates go as Double.toString text; for example, a latitude of 52.52 is sent as
        // "52.52". Without a stored location, only eventid and registrantid are sent.
        location?.let { params.add("latitude" to it.latitude.toString()); params.add("longitude" to it.longitude.toString()) }
        val data = request("networking/discover", params)
        when {
            // null means a failed or non-"200" answer. An empty array means the server found no
            // one.
            data == null -> listener.syncResult?.postValue("ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN")
            data.length() == 0 -> listener.syncResult?.postValue("ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT")
            else -> section(listener, "location", saveRegistrants(data))
        }
    }

    fun deleteContact(listener: ContactRepository, contact: ContentRecord) = background(listener) {
        // A null status makes change() delete the lead rows of this contact once the server
        // accepts.
        listener.syncResult?.postValue(change(contact, "networking/deletecontact", null,
            "ERROR_CONTACT_DELETE_SUCCESS", "ERROR_CONTACT_DELETE_UNKNOWN", "ERROR_CONTACT_DELETE_INTERNET_UNAVAILABLE"))
    }

    /** Cancels a sent request. */
    fun removeContact(listener: ContactRepository, contact: ContentRecord) = background(listener) {
        listener.syncResult?.postValue(change(contact, "networking/cancelrequest", null,
            "ERROR_CANCEL_REQUEST_SUCCESS", "ERROR_CANCEL_REQUEST_UNKNOWN", "ERROR_CANCEL_REQUEST_INTERNET_UNAVAILABLE"))
    }

    // Discover (requests and badges)

    private fun groups(listener: ContactGroupsRepository, status: String, grouped: Boolean) {
        val rows = query(status)
        // Rows are either grouped by first letter or put in one "SORT_DEFAULT" group that holds
        // all of them.
        listener.contactsByGroup?.postValue(if (grouped) byGroup(rows) else mapOf("SORT_DEFAULT" to rows))
        listener.count?.postValue(rows.size)
    }

    /**
     * loadRequests and loadReceived read the same "received" rows, and loadSent and loadPending
     * read the same "pending" rows.
     */
    fun loadRequests(listener: ContactGroupsRepository) = groups(listener, "received", false)
    fun loadRequestsByGroup(listener: ContactGroupsRepository) = groups(listener, "received", true)
    fun loadReceived(listener: ContactGroupsRepository) = groups(listener, "received", false)
    fun loadReceivedByGroup(listener: ContactGroupsRepository) = groups(listener, "received", true)
    fun loadPending(listener: ContactGroupsRepository) = groups(listener, "pending", false)
    fun loadPendingByGroup(listener: ContactGroupsRepository) = groups(listener, "pending", true)
    fun loadSent(listener: ContactGroupsRepository) = groups(listener, "pending", false)
    fun loadSentByGroup(listener: ContactGroupsRepository) = groups(listener, "pending", true)

    fun loadNearby(listener: ContactGroupsRepository) {
        // Posts up to 25 suggestions, read on the caller's thread.
        listener.contactsByGroup?.postValue(mapOf("SORT_DEFAULT" to getSuggestions()))
    }

    /** Registrants wearing the badges seen (networking/badges), into pendingContacts. */
    fun loadBadge(listener: ContactGroupsRepository, badgeIds: MutableList<String?>) = background(null) {
        // background() gets no listener here, so this block catches its own errors and reports
        // them on actionResult.
        try {
            if (!NetworkUtils.isOnline(context)) {
                listener.actionResult?.postValue("ERROR_DISCOVER_CONTACT_FOR_BADGE_INTERNET_UNAVAILABLE")
                return@background
            }
            // Null ids are dropped before joining; for example "a", null, "b" is sent as "a,b".
            val data = request("networking/badges", listOf("badgeids" to badgeIds.filterNotNull().joinToString(",")))
            // Only the registrant rows are saved; the leads are left unchanged.
            if (data == null) listener.actionResult?.postValue("ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN")
            else listener.pendingContacts?.postValue(mapOf("SORT_DEFAULT" to saveRegistrants(data)))
        } catch (e: Exception) {
            listener.actionResult?.postValue("ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN")
        }
    }

    /** Sends a contact request to the registrant. */
    fun openContact(listener: ContactGroupsRepository, contact: ContentRecord) = background(null) {
        listener.actionResult?.postValue(try {
            // On success the lead is stored as "pending". failureWithContact makes every result a
            // ServiceResult.
            change(contact, "networking/sendrequest", "pending",
                "ERROR_SENT_REQUEST_SUCCESS", "ERROR_SENT_REQUEST_UNKNOWN", "ERROR_SENT_REQUEST_INTERNET_UNAVAILABLE", true)
        } catch (e: Exception) {
            ServiceResult("ERROR_SENT_REQUEST_UNKNOWN", contact)
        })
    }

    /** Accepts the request of a registrant waiting for an answer. */
    fun openPendingContact(listener: ContactGroupsRepository, contact: ContentRecord) = background(null) {
        listener.actionResult?.postValue(try {
            // Goes through ContactStore.answerRequest, not request().
            answer(contact, "accept", "accepted", "ERROR_ACCEPT_REQUEST", true)
        } catch (e: Exception) {
            ServiceResult("ERROR_ACCEPT_REQUEST_UNKNOWN", contact)
        })
    }

    // Requests

    fun loadContactRequests(listener: ContactRequestsSource) {
        listener.contacts?.postValue(ArrayList<ContentRecord?>(query("received")))
    }

    fun acceptContactRequest(listener: ContactRequestsSource, contact: ContentRecord) = background(null) {
        listener.actionResult?.postValue(try {
            // failureWithContact is false, so failures come back as plain strings such as
            // "ERROR_ACCEPT_REQUEST_UNKNOWN".
            answer(contact, "accept", "accepted", "ERROR_ACCEPT_REQUEST", false)
        } catch (e: Exception) {
            "ERROR_ACCEPT_REQUEST_UNKNOWN"
        })
    }

    fun denyContactRequest(listener: ContactRequestsSource, contact: ContentRecord) = background(null) {
        listener.actionResult?.postValue(try {
            answer(contact, "deny", "denied", "ERROR_DENY_REQUEST", false)
        } catch (e: Exception) {
            "ERROR_DENY_REQUEST_UNKNOWN"
        })
    }

    // Server calls

    /** Errors as a ServiceResult carrying the contact when failureWithContact, else as a String. */
    private fun answer(contact: ContentRecord, action: String, status: String, code: String, failureWithContact: Boolean): Any {
        if (!NetworkUtils.isOnline(context))
            // The code is a prefix: "ERROR_ACCEPT_REQUEST" becomes
            // "ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE".
            return if (failureWithContact) ServiceResult("${code}_INTERNET_UNAVAILABLE", contact) else "${code}_INTERNET_UNAVAILABLE"
        val data = ContentRecord()
        data.put("id", contact.getText("id"))
        // The request id is read from the contact record, which must carry "requestid".
        data.put("requestid", contact.getText("requestid"))
        return when {
            store.answerRequest(data, action, status) -> ServiceResult("${code}_SUCCESS", contact)
            failureWithContact -> ServiceResult("${code}_UNKNOWN", contact)
            else -> "${code}_UNKNOWN"
        }
    }

    /** newStatus null deletes the lead row. */
    private fun change(contact: ContentRecord, endpoint: String, newStatus: String?, success: String, unknown: String, offline: String,
                       failureWithContact: Boolean = false): Any {
        if (!NetworkUtils.isOnline(context)) return if (failureWithContact) ServiceResult(offline, contact) else offline
        // The registrantid parameter names the contact, so request() does not add the user's own
        // id.
        if (request(endpoint, listOf("registrantid" to contact.getText("id"))) == null)
            return if (failureWithContact) ServiceResult(unknown, contact) else unknown
        // Deletes every lead row of this registrant.
        if (newStatus == null) DatabaseHelper.delete("leads", "registrantid = ?", arrayOf(contact.getText("id")))
        else {
            val values = ContentValues()
            values.put("registrantid", contact.getText("id"))
            values.put("status", newStatus)
            // The lead is stored with the contact's id and the new status.
            DatabaseHelper.replace("leads", values)
        }
        return ServiceResult(success, contact)
    }

    /** Downloads the contact list (networking/contacts) into "registrant" and "leads". */
    private fun download(): Boolean {
        // On a null answer the method returns before clearing, so a failed download keeps the old
        // leads.
        val data = request("networking/contacts", emptyList()) ?: return false
        // The table is emptied and refilled, so leads missing from the answer are gone and no row
        // keeps a deleted flag.
        DatabaseHelper.clearTable("leads")
        for (i in 0 until data.length()) {
            val item = data.getJSONObject(i)
            val values = ContentValues()
            values.put("registrantid", item.optString("id"))
            // An item without a status is stored as "accepted".
            values.put("status", item.optString("status", "accepted"))
            DatabaseHelper.replace("leads", values)
        }
        saveRegistrants(data)
        return true
    }

    private fun saveRegistrants(data: JSONArray): ArrayList<ContentRecord> {
        val rows = ArrayList<ContentRecord>()
        for (i in 0 until data.length()) {
            val item = data.getJSONObject(i)
            val values = ContentValues()
            val record = ContentRecord()
            // Only the keys present in an item are put.
            for (key in arrayOf("id", "firstname", "name", "company", "function", "imageurl", "email")) {
                if (item.has(key)) {
                    values.put(key, item.optString(key))
                    record.put(key, item.optString(key))
                }
            }
            // The returned record carries the status, empty when the item has none. The
            // "registrant" row does not carry it.
            record.put("status", item.optString("status"))
            DatabaseHelper.replace("registrant", values)
            rows.add(record)
        }
        return rows
    }

    /** The "data" array of a status "200" answer, null on any failure. The user's own registrantid goes along unless params name one (the contact). */
    private fun request(endpoint: String, params: List<Pair<String, String?>>): JSONArray? {
        val list = ArrayList<NameValuePair>()
        list.add(BasicNameValuePair("eventid", EventSession.getInstance().eventId))
        // For example, change() passes registrantid, so only the contact's id is sent.
        if (params.none { it.first == "registrantid" }) list.add(BasicNameValuePair("registrantid", UserSession.getRegistrantId(context)))
        params.forEach { list.add(BasicNameValuePair(it.first, it.second)) }
        return try {
            // A null response returns null from inside the try block.
            val response = JSONObject(WebApi.requestByType(endpoint, list, context) ?: return null)
            // A "200" answer without a data array gives an empty array. download() then clears
            // "leads" and reports success.
            if (response.optString("status") == "200") response.optJSONArray("data") ?: JSONArray() else null
        } catch (e: Exception) {
            null
        }
    }

    private fun background(listener: ContactRepository?, task: () -> Unit) {
        // Counted on the caller's thread before the start, so isRequestRunning is already true
        // when the load method returns.
        requests.incrementAndGet()
        Thread {
            try {
                task()
            } catch (e: Exception) {
                // An exception is posted only when there is a listener. Tasks started with a null
                // listener report their errors themselves or not at all.
                listener?.syncResult?.postValue("ERROR_UNKNOWN")
            } finally {
                requests.decrementAndGet()
                // Called after every task, whether it succeeded or failed.
                listener?.onRequestComplete()
            }
        }.start()
    }
}
