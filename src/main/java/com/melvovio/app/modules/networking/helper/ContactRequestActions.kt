package com.melvovio.app.modules.networking.helper

import com.melvovio.app.utils.TCObject

/**
 * These are user actions available on a contact request item.
 */
interface ContactRequestActions {
    fun addContact(contact: TCObject)
    fun ignoreContact(contact: TCObject)
    fun openProfile(contact: TCObject?)
    fun openUrl(url: String)
    fun showToast(message: String, dismissModule: Boolean)
}
