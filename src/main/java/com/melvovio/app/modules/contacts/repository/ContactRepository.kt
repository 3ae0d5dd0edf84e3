package com.melvovio.app.modules.contacts.repository

import android.content.ContentValues
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvovio.app.modules.leaderboard.LeaderboardRepository
import com.melvovio.app.modules.networking.helper.ErrorListener
import com.melvovio.app.utils.AppConfig
import com.melvovio.app.utils.ContentRecord
import com.melvovio.app.utils.EventSession
import com.melvovio.app.utils.NetworkUtils
import com.melvovio.app.utils.WebApi
import com.melvovio.app.utils.database.DatabaseHelper
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Networking data of the current event: registrants (contacts), notes on them and contact
 * requests. Local rows are read directly; server calls run one at a time on a queue, and their
 * failures reach the registered error listeners as message keys on the main thread.
 */
class ContactRepository(context: Context) {
    private val context: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<ErrorListener>()
    private var loading = false
    @Volatile
    private var running = 0

    val isLoading: Boolean
        get() = loading

    fun setLoading(enabled: Boolean) {
        loading = enabled
    }

    /**
     * enabled adds the listener, otherwise it is removed.
     */
    fun registerListener(listener: ErrorListener, enabled: Boolean) {
        synchronized(listeners) {
            if (enabled) {
                if (!listeners.contains(listener)) listeners.add(listener)
            } else listeners.remove(listener)
        }
    }

    private fun reportError(message: String) {
        val targets = synchronized(listeners) { ArrayList(listeners) }
        mainHandler.post { targets.forEach { it.onError(message) } }
    }

    fun isAvailable(context: Context): Boolean = NetworkUtils.isOnline(context)

    // Queue of server calls, run one at a time in order.
    private val queue = LinkedBlockingQueue<Runnable>()
    private val executor = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue)

    fun enqueue(task: () -> Unit) {
        executor.execute {
            running++
            try {
                task()
            } catch (e: Exception) {
                AppConfig.Dev.logTagged("Networking", "Queued request failed ${e.message}")
                reportError("general_alert_message_something_wrong")
            } finally {
                running--
            }
        }
    }

    fun isSending(): Boolean = running > 0

    fun isPending(): Boolean = queue.isNotEmpty()

    fun hasPending(): Boolean = isSending() || isPending()

    fun isEmpty(): Boolean = !hasPending()

    /**
     * The registrant row, refreshed from the server (registrant/get) when online.
     */
    fun findRegistrant(eventId: String, registrantId: String): ContentRecord =
        LeaderboardRepository().loadRegistrant(context, registrantId) ?: findRegistrantCached(eventId, registrantId)

    fun findRegistrantCached(eventId: String, registrantId: String): ContentRecord =
        DatabaseHelper.queryFirstWhere("registrant", "id", registrantId)

    fun loadRegistrant(eventId: String, id: String): LiveData<ContentRecord> {
        val result = MutableLiveData<ContentRecord>()
        result.value = findRegistrantCached(eventId, id)
        Thread { result.postValue(findRegistrant(eventId, id)) }.start()
        return result
    }

    /**
     * The note on the item typeId; with a type given, only a note of that type.
     */
    fun loadNote(typeId: String, type: String?): LiveData<ContentRecord> {
        val note = if (type == null) DatabaseHelper.queryFirstWhere("note", "typeid", typeId)
        else DatabaseHelper.queryFirstMatching("note", "typeid = ? AND type = ?", arrayOf(typeId, type))
        return MutableLiveData(note)
    }

    fun findById(typeId: String): ContentRecord? {
        val note = DatabaseHelper.queryFirstWhere("note", "typeid", typeId)
        return if (note.values.isEmpty()) null else note
    }

    fun saveRecord(id: String, name: String, text: String, type: String, typeId: String, userId: String, guid: String, moduleTypeId: String) {
        val values = ContentValues()
        values.put("id", id)
        values.put("name", name)
        values.put("text", text)
        values.put("type", type)
        values.put("typeid", typeId)
        values.put("userid", userId)
        values.put("guid", guid)
        values.put("moduletypeid", moduleTypeId)
        values.put("eventid", EventSession.getInstance().eventId)
        DatabaseHelper.replace("note", values)
    }

    /**
     * Sends a note to the server; runs on the queue.
     */
    fun syncRecord(id: String, name: String, text: String, type: String, typeId: String, userId: String, guid: String, moduleTypeId: String) {
        post("note/save", listOf("id" to id, "name" to name, "text" to text, "type" to type, "typeid" to typeId,
            "userid" to userId, "guid" to guid, "moduletypeid" to moduleTypeId))
    }

    /**
     * Deletes the note with this guid locally and on the server; runs on the queue.
     */
    fun deleteRegistrant(guid: String) {
        DatabaseHelper.delete("note", "guid = ?", arrayOf(guid))
        post("note/delete", listOf("guid" to guid))
    }

    /**
     * Contact request answers from a notification: "requestid" and the other party's "id".
     */
    fun acceptContactRequest(data: ContentRecord) {
        enqueue { answerRequest(data, "accept", "accepted") }
    }

    fun denyContactRequest(data: ContentRecord) {
        enqueue { answerRequest(data, "deny", "denied") }
    }

    /**
     * Returns true when the server accepted the answer; the lead row of the other party then gets
     * the new status.
     */
    fun answerRequest(data: ContentRecord, action: String, status: String): Boolean {
        val ok = post("networking/$action", listOf("requestid" to data.getText("requestid"), "registrantid" to data.getText("id")))
        if (ok) {
            val values = ContentValues()
            values.put("status", status)
            DatabaseHelper.updateWithArgs("leads", values, "registrantid = ?", arrayOf(data.getText("id")))
        }
        return ok
    }

    /**
     * POSTs with the event id; false (and an error report) when offline or the status is not "200".
     */
    fun post(endpoint: String, params: List<Pair<String, String?>>): Boolean {
        if (!NetworkUtils.isOnline(context)) {
            reportError("general_alert_message_please_check_your_connection")
            return false
        }
        val list = ArrayList<NameValuePair>()
        list.add(BasicNameValuePair("eventid", EventSession.getInstance().eventId))
        params.forEach { list.add(BasicNameValuePair(it.first, it.second)) }
        val response = WebApi.requestByType(endpoint, list, context)
        val ok = try {
            response != null && JSONObject(response).optString("status") == "200"
        } catch (e: Exception) {
            false
        }
        if (!ok) reportError("general_alert_message_something_wrong")
        return ok
    }
}
