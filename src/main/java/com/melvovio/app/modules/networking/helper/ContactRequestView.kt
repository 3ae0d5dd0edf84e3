/*
 * Minimal view contract for contact requests: dismissible messages and errors.
 */
package com.melvovio.app.modules.networking.helper

interface ContactRequestView {
    fun showMessage(message: String, dismissModule: Boolean)
    fun showError(message: String)
}
