/*
 * Request listener that publishes action outcomes through mutable LiveData.
 */
package com.melvovio.app.modules.networking.helper

import androidx.lifecycle.MutableLiveData

interface ActionResultSource : RequestListener {
    val actionResult: MutableLiveData<Any>?
}
