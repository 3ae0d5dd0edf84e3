/*
 * Model for one chat payload, filled by Gson from a PubNub JSON element; JSON without a message
 * field leaves it null.
 */
package com.melvovio.app.utils

import com.google.gson.Gson
import com.google.gson.JsonElement

class InstantMessage {

    var message: String? = null
        private set

    companion object {
        fun fromJson2(jsonElement: JsonElement): InstantMessage {
            return Gson().fromJson(jsonElement.toString(), InstantMessage::class.java)
        }
    }
}
