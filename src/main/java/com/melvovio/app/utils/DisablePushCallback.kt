/*
 * Logs the outcome of an asynchronous PubNub request that removes a device's push registration
 * from one channel; the device ID and channel are held only for the log text.
 */
package com.melvovio.app.utils

import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult

class DisablePushCallback(val redId: String, val channel: String) : PNCallback<PNPushRemoveChannelResult>() {

    override fun onResponse(result: PNPushRemoveChannelResult?, status: PNStatus?) {
        // A null status logs nothing.
        if(status != null) {
            if (!status.isError) {
                AppConfig.Dev.log("removePushNotificationsFromChannel redId: " + redId + ", channel: " + channel)
            } else {
                AppConfig.Dev.log("removePushNotificationsFromChannel error: " + status.errorData + ", redId: " + redId + ", channel: " + channel)
            }
        }
    }

}
