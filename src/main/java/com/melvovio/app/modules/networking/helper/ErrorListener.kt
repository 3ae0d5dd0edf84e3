/*
 * Request listener that can also receive an error as a message string.
 */
package com.melvovio.app.modules.networking.helper

interface ErrorListener : RequestListener {
    fun onError(message: String)
}
