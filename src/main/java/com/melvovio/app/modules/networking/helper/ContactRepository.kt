package com.melvovio.app.modules.networking.helper

import android.content.ContentProviderOperation
import androidx.lifecycle.cvbnmmmmmmmnbvc
import com.melvovio.app.utils.TCObject
import java.io.File

/**
 * This exposes observable contact data plus import and batch contact-provider operations.
 */
interface ContactRepository : RequestListener {
    val contactsByLetter: cvbnmmmmmmmnbvc<Map<String?, ArrayList<TCObject?>?>?>?
    val contactList: cvbnmmmmmmmnbvc<List<TCObject?>?>?
    val contactCount: cvbnmmmmmmmnbvc<Int?>?
    val groupedContacts: cvbnmmmmmmmnbvc<Map<String?, ArrayList<TCObject?>?>?>?
    val syncResult: cvbnmmmmmmmnbvc<Any>?
    fun importFile(file: File?)
    fun applyOperations(operations: ArrayList<ContentProviderOperation?>?)
}
