package com.melvovio.app.modules.networking.helper

import android.content.ContentProviderOperation
import androidx.lifecycle.MutableLiveData
import com.melvovio.app.utils.TCObject
import java.io.File

/**
 * This exposes observable contact data plus import and batch contact-provider operations.
 */
interface ContactRepository : RequestListener {
    val contactsByLetter: MutableLiveData<Map<String?, ArrayList<TCObject?>?>?>?
    val contactList: MutableLiveData<List<TCObject?>?>?
    val contactCount: MutableLiveData<Int?>?
    val groupedContacts: MutableLiveData<Map<String?, ArrayList<TCObject?>?>?>?
    val syncResult: MutableLiveData<Any>?
    fun importFile(file: File?)
    fun applyOperations(operations: ArrayList<ContentProviderOperation?>?)
}
