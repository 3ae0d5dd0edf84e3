/*
 * Exposes networking state from a ContactRepository it builds for the application. Loading,
 * pending and availability are read from the repository, and setLoading switches loading there.
 * registerListener makes this view model the repository's error listener, so reported errors reach
 * observers through resultLiveData.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.melvovio.app.TCApplication
import com.melvovio.app.modules.contacts.repository.ContactRepository
import com.melvovio.app.modules.networking.helper.ErrorListener

class NetworkingViewModel(application: Application) : AndroidViewModel(application), ErrorListener {
    private val repository: ContactRepository = ContactRepository(application)
    var resultLiveData: MutableLiveData<String> = MutableLiveData()
        private set


    fun setLoading(enabled: Boolean) {
        repository.setLoading(enabled)
    }

    fun registerListener(enabled: Boolean) {
        repository.registerListener(this, enabled)
    }

    /**
     * Uses setValue, so the repository must report errors on the main thread, because LiveData
     * rejects setValue from other threads.
     */
    override fun onError(result: String) {

        resultLiveData.value = result

    }

    fun isLoading(): Boolean {
       return repository.isLoading
    }

    fun isPending(): Boolean {
        return repository.hasPending()
    }

    fun isAvailable(): Boolean {
        return repository.isAvailable(TCApplication.getInstance().applicationContext)
    }


}
