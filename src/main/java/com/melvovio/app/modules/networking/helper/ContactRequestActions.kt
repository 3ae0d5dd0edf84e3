/*
 * User actions on a contact request: add or ignore it, open a profile or URL, show a toast.
 */
package com.melvovio.app.modules.networking.helper

import com.melvovio.app.utils.ContentRecord

interface ContactRequestActions {
    fun addContact(contact: ContentRecord)
    fun ignoreContact(contact: ContentRecord)
    fun openProfile(contact: ContentRecord?)
    fun openUrl(url: String)
    fun showToast(message: String, dismissModule: Boolean)
}
