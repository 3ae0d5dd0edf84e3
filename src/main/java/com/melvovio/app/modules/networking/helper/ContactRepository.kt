/*
 * Request listener for contact storage that publishes contacts as a list, as maps keyed by letter
 * or group, as a count and as a sync result through mutable LiveData, and accepts file imports,
 * content-provider operation batches and a completion signal.
 */
package com.melvovio.app.modules.networking.helper

import android.content.ContentProviderOperation
import androidx.lifecycle.MutableLiveData
import com.melvovio.app.utils.ContentRecord
import java.io.File

interface ContactRepository : RequestListener {
    val contactsByLetter: MutableLiveData<MutableMap<String?, ArrayList<ContentRecord>>>
    val listContact: MutableLiveData<List<ContentRecord>>
    val contactCount: MutableLiveData<Int>
    val groupedContacts: MutableLiveData<MutableMap<String, ArrayList<ContentRecord>>>
    val syncResult: MutableLiveData<Any>?
    fun importFile(file: File)
    fun applyOperations(providerOperation: ArrayList<ContentProviderOperation>)
    fun onRequestComplete()
}
