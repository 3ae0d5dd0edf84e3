/*
 * Logs the result of an asynchronous PubNub request that registers a device for push notifications
 * on one channel, keeping the device ID and channel only to include them in the log lines.
 */
package com.melvovio.app.utils

import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult

class EnablePushCallback(val redId: String, val channel: String) : PNCallback<PNPushAddChannelResult>() {

    override fun onResponse(result: PNPushAddChannelResult?, status: PNStatus?) {
        // A null status logs nothing.
        if(status != null) {
            if (!status.isError) {
                AppConfig.Dev.log("enablePushNotificationsOnChannel redId: " + redId + ", channel: " + channel)
            } else {
                AppConfig.Dev.log("enablePushNotificationsOnChannel error: " + status.errorData + ", redId: " + redId + ", channel: " + channel)
            }
        }
    }

}
