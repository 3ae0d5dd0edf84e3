/*
 * Request listener exposing mutable LiveData for action outcomes, a count, and both grouped and
 * pending contacts keyed by nullable strings.
 */
package com.melvovio.app.modules.networking.helper

import androidx.lifecycle.MutableLiveData
import com.melvovio.app.utils.ContentRecord

interface ContactGroupsRepository : RequestListener {
    val actionResult: MutableLiveData<Any>?
    val contactsByGroup: MutableLiveData<Map<String?, List<ContentRecord?>?>?>?
    val count: MutableLiveData<Int?>?
    val pendingContacts: MutableLiveData<Map<String?, List<ContentRecord?>?>?>?
}
