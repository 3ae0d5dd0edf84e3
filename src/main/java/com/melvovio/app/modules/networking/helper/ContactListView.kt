/*
 * Callbacks a contact-list screen implements so another object can drive its loading state, errors
 * and messages, list and single-contact display, removal, file saving, reset and location updates.
 */
package com.melvovio.app.modules.networking.helper

import android.location.Location
import com.melvovio.app.utils.ContentRecord
import java.io.File

interface ContactListView {
    fun setLoading(loading: Boolean)
    fun showError(message: String)
    fun hideProgress()
    fun showContactList(title: String, contacts: List<ContentRecord>)
    fun showContact(contact: ContentRecord)
    fun removeContact(contact: ContentRecord)
    fun saveFile(file: File)
    fun showMessage(message: String, dismissModule: Boolean)
    fun reset()
    fun updateLocation(location: Location)
}
