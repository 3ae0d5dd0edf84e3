/*
 * Creates, finds and deletes notes and registrants for the current event through a
 * ContactRepository built for the application. A new note is saved locally first, then a sync is
 * queued, while deletions are only queued. observeRegistrant and observeNote keep the loaded
 * LiveData in the lateinit fields, so those fields must not be read before the matching observe
 * call.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.melvovio.app.TCApplication
import com.melvovio.app.modules.contacts.repository.ContactRepository
import com.melvovio.app.utils.ContentRecord
import com.melvovio.app.utils.EventSession
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.database.DatabaseHelper
import com.melvovio.app.utils.ModuleFlags.UserSession

class NoteViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: ContactRepository = ContactRepository(application)
    private val context : Context = TCApplication.getInstance()
    lateinit var registrant: LiveData<ContentRecord>
    lateinit var noteTcObject: LiveData<ContentRecord>

    /**
     * Both registrant lookups use the current event id and throw if no event is set.
     */
    fun getRegistrant(registrantId: String): ContentRecord = repository.findRegistrant(EventSession.getInstance().eventId!!, registrantId)

    fun findRegistrantCached(registrantId: String): ContentRecord  = repository.findRegistrantCached( EventSession.getInstance().eventId!!, registrantId)

    fun createNote(typeId: String, text: String, guid: String): String  = createNoteWithId(typeId, null, text, guid)

    fun createNoteWithId(typeId: String, aId: String?, text: String, guid: String): String {
        // Throws if no user id is stored. The creator is the registrant whose id equals typeId,
        // named as first name and name joined by a space.
        val userId = UserSession.getUserId(context)!!
        val creator = DatabaseHelper.queryFirstWhere("registrant", "id", typeId)
        val creatorName = "${creator.getText("firstname")} ${creator.getText("name")}"
        // Without a given id, the note gets the next id after the highest stored one
        val noteId = if (StringUtils.isBlank(aId)) {
            // Adding 0 makes the ordering numeric, so with stored ids 9 and 10 the top row is 10
            // and the new id is 11. An empty table starts at 1.
            val id = if (DatabaseHelper.count("note") == 0) 1 else DatabaseHelper.queryFirstOrdered("note", "id +0 DESC").getText("id").toInt() + 1
            id.toString()
        } else aId!!

        repository.saveRecord(noteId, creatorName, text, "registrants", typeId, userId, guid, "100")
        // Runs after the local save and sends the same note id, creator name, text, user id and
        // guid.
        repository.enqueue {getRepository().syncRecord(noteId, creatorName, text, "registrant", typeId, userId, guid, "100")}
        return noteId
    }

    fun findById(typId: String): String? {
        val noteTcObject = repository.findById(typId)
        // Returns null when no record has that id.
        return noteTcObject?.getText("guid")
    }


    protected fun getRepository(): ContactRepository { return repository }

    fun isSending(): Boolean { return repository.isSending() }
    fun isPending(): Boolean { return repository.isPending() }
    fun isEmpty(): Boolean { return repository.isEmpty() }

    fun observeRegistrant(eventId:String, id:String): LiveData<ContentRecord> {
        registrant = repository.loadRegistrant(eventId,id)
        return registrant
    }
    fun observeNote(typId:String, s:String?): LiveData<ContentRecord> {
        noteTcObject = repository.loadNote(typId,s)
        return noteTcObject
    }

    fun deleteRegistrant(guid: String) {
        repository.enqueue { getRepository().deleteRegistrant(guid) }
    }
}
