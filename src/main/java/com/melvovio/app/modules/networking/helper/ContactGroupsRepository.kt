package com.melvovio.app.modules.networking.helper

import androidx.lifecycle.cvbnmmmmmmmnbvc
import com.melvovio.app.utils.TCObject

/**
 * This is a listener exposing contacts grouped by key, pending contacts, and a count.
 */
interface ContactGroupsRepository : RequestListener {
    val actionResult: cvbnmmmmmmmnbvc<Any>?
    val contactsByGroup: cvbnmmmmmmmnbvc<Map<String?, List<TCObject?>?>?>?
    val count: cvbnmmmmmmmnbvc<Int?>?
    val pendingContacts: cvbnmmmmmmmnbvc<Map<String?, List<TCObject?>?>?>?
}
