/*
 * Request listener publishing a nullable contact list and action outcomes, each through its own
 * mutable LiveData.
 */
package com.melvovio.app.modules.networking.helper

import androidx.lifecycle.MutableLiveData
import com.melvovio.app.utils.ContentRecord

interface ContactRequestsSource : RequestListener {
    val contacts: MutableLiveData<ArrayList<ContentRecord?>?>?
    val actionResult: MutableLiveData<Any>?
}
