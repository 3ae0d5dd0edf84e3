package com.melvovio.app.modules.networking.helper

import androidx.lifecycle.cvbnmmmmmmmnbvc

/**
 * This is a listener that publishes request outcomes as a single observable.
 */
interface ActionResultSource : RequestListener {
    val actionResult: cvbnmmmmmmmnbvc<Any>?
}
